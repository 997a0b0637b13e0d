/*
 * A RecyclerView adapter that reads rows straight from the fragment's filteredApps and keeps the
 * fragment's selectedApps set in step with each row's checkbox. Both the item count and each bind
 * call filteredApps again. That list must therefore keep the same size and order between adapter
 * notifications, or positions will point at the wrong apps.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvefen.client.R;

/** The rows of the rules tab: the apps that pass the search, checked when selected. */
public final class AppAdapter extends RecyclerAdapter {
    public final RulesFragment fragment;

    public AppAdapter(RulesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return this.fragment.filteredApps().size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        AppEntry entry = (AppEntry) this.fragment.filteredApps().get(position);
        View row = holder.itemView;
        ((ImageView) row.findViewById(R.id.ivIcon)).setImageDrawable(entry.icon);
        ((TextView) row.findViewById(R.id.tvLabel)).setText(entry.label);
        ((TextView) row.findViewById(R.id.tvPkg)).setText(entry.packageName);
        CheckBox box = row.findViewById(R.id.cbSelected);
        // A recycled row still carries the listener from the entry it showed before. Without
        // clearing it first, setChecked would add or remove that old package.
        box.setOnCheckedChangeListener(null);
        box.setChecked(this.fragment.selectedApps.contains(entry.packageName));
        box.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                this.fragment.selectedApps.add(entry.packageName);
            } else {
                this.fragment.selectedApps.remove(entry.packageName);
            }
            // Every toggle refreshes the fragment's count label, so the label always matches the
            // size of the set.
            this.fragment.updateCountLabel();
        });
        // Tapping anywhere on the row toggles the box, which fires the listener above.
        row.setOnClickListener(v -> box.toggle());
    }
}
