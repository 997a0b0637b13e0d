/*
 * Base for popup menus that list a MenuModel. It offers shared helpers to find whether any item
 * shows an icon and to measure the widest item view, and it routes list clicks back to the menu as
 * item actions. The presenter callbacks here are fixed no-ops: id 0, and no expand or collapse.
 * Anchoring, gravity, offsets, title, icon forcing and dismiss handling are left to subclasses
 * through the abstract setters.
 */
package app.core;

import android.content.Context;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

public abstract class MenuPopupBase implements ShowableMenu, MenuViewPresenter, AdapterView.OnItemClickListener {
    public Rect bounds;

    /**
     * Returns true at the first visible item that has an icon. Hidden items with icons are
     * ignored, and an empty menu gives false.
     */
    public static boolean hasVisibleIcon(MenuModel menu) {
        int size = menu.items.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && item.getIcon() != null) {
                return true;
            }
        }
        return false;
    }

    /** Measures the widest item view, returning maxWidth as soon as one reaches it. */
    public static int measureContentWidth(ListAdapter listAdapter, Context context, int maxWidth) {
        // Each item reports its natural size rather than a constrained one.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int count = listAdapter.getCount();
        int widest = 0;
        View view = null;
        FrameLayout frameLayout = null;
        // The previous view is passed back to getView for reuse only while the item view type
        // stays the same. A type change drops it, so the adapter is never handed a recycled view
        // of the wrong kind.
        int itemViewType = 0;
        for (int i = 0; i < count; i++) {
            int currentType = listAdapter.getItemViewType(i);
            if (currentType != itemViewType) {
                view = null;
                itemViewType = currentType;
            }
            if (frameLayout == null) {
                // One throwaway FrameLayout serves as parent for every getView call. It is created
                // lazily, so an empty adapter allocates nothing and returns 0.
                frameLayout = new FrameLayout(context);
            }
            view = listAdapter.getView(i, view, frameLayout);
            view.measure(widthSpec, heightSpec);
            int measuredWidth = view.getMeasuredWidth();
            // Stops early once an item reaches the cap, since nothing wider can be returned. With
            // maxWidth 300 and widths 120 then 340, the loop returns 300 after the second item.
            if (measuredWidth >= maxWidth) {
                return maxWidth;
            }
            if (measuredWidth > widest) {
                widest = measuredWidth;
            }
        }
        return widest;
    }

    @Override
    public final void initMenu(Context context, MenuModel menu) {
    }

    @Override
    public final int getId() {
        return 0;
    }

    @Override
    public final boolean collapseItem(MenuItemModel item) {
        return false;
    }

    @Override
    public final boolean expandItem(MenuItemModel item) {
        return false;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        ListAdapter listAdapter = (ListAdapter) adapterView.getAdapter();
        // A list with headers or footers wraps the menu adapter in a HeaderViewListAdapter, so the
        // underlying MenuListAdapter is unwrapped to reach its menu. The clicked item is still
        // read from the outer adapter, whose positions include the headers.
        MenuListAdapter menuAdapter = listAdapter instanceof HeaderViewListAdapter ? (MenuListAdapter) ((HeaderViewListAdapter) listAdapter).getWrappedAdapter() : (MenuListAdapter) listAdapter;
        // Cascading menus pass flag 4 to performItemAction and all others pass 0.
        menuAdapter.menu.performItemAction((MenuItem) listAdapter.getItem(i), this, !(this instanceof CascadingMenu) ? 0 : 4);
    }

    public abstract void setAnchorView(View view);

    public abstract void setForceShowIcon(boolean z);

    public abstract void setGravity(int i);

    public abstract void setHorizontalOffset(int i);

    public abstract void setMenu(MenuModel menu);

    public abstract void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener);

    public abstract void setShowTitle(boolean z);

    public abstract void setVerticalOffset(int i);
}
