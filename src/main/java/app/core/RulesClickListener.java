/*
 * One listener type serves three buttons, chosen by kind. Save writes the route mode, the selected
 * app set and the smart-route switch to preferences. The other two kinds add or remove the
 * filtered apps, then refresh the list and the count.
 */
package app.core;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Iterator;

/** Kind 0 selects the apps shown, kind 1 unselects them, kind 2 saves the rules. */
public final class RulesClickListener implements View.OnClickListener {
    public final RulesFragment fragment;
    public final int kind;

    public RulesClickListener(RulesFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        RulesFragment f = this.fragment;
        if (this.kind == 2) {
            RulesBinding b = f.binding;
            // Only takes precedence over Except, and neither checked gives 0; Except checked
            // stores 2.
            int mode = ((RadioButton) b.rbOnly).isChecked() ? 1 : (((RadioButton) b.rbExcept).isChecked() ? 2 : 0);
            SharedPreferences.Editor editor = f.settings().prefs.edit();
            editor.putInt("route_mode", mode);
            // A copy is stored, so later edits to selectedApps do not touch the set handed to the
            // editor.
            editor.putStringSet("route_apps", new HashSet(f.selectedApps));
            editor.putBoolean("smart_route", ((CompoundButton) b.swSmartRoute).isChecked());
            editor.apply();
            Toast.makeText(f.requireContext(), "已保存，下次连接时生效", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the apps the current filter shows are changed; selections of hidden apps stay as
        // they were.
        Iterator it = f.filteredApps().iterator();
        while (it.hasNext()) {
            String pkg = ((AppEntry) it.next()).packageName;
            if (this.kind == 0) {
                f.selectedApps.add(pkg);
            } else {
                f.selectedApps.remove(pkg);
            }
        }
        f.adapter.notifyDataSetChanged();
        f.updateCountLabel();
    }
}
