/*
 * List adapter for the popup of an ActivityChooserView, whose row views are inflated from the
 * chooser view's own context. Item ids are simply the row positions, and every row reports view
 * type 0.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.appcompat.widget.ActivityChooserView;

import com.elvefen.client.R;

public final class ChooserListAdapter extends BaseAdapter {
    public final ActivityChooserView chooserView;

    public ChooserListAdapter(ActivityChooserView activityChooserView) {
        this.chooserView = activityChooserView;
    }

    @Override
    public final int getCount() {
        throw null;
    }

    @Override
    public final Object getItem(int position) {
        throw null;
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final int getViewTypeCount() {
        return 3;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = this.chooserView;
        // A recycled view is reused only when it is a list item row. Any other view, or none, is
        // replaced by a freshly inflated row that takes parent's layout params but is not added to
        // parent.
        if (convertView == null || convertView.getId() != R.id.list_item) {
            convertView = LayoutInflater.from(view.getContext()).inflate(R.layout.abc_activity_chooser_view_list_item, parent, false);
        }
        view.getContext().getPackageManager();
        // The icon view is looked up in whichever row was chosen above, reused or new.
        ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);
        getItem(position);
        throw null;
    }
}
