/*
 * A list adapter that holds the MenuModel its rows are drawn from.
 */
package app.core;

import android.widget.BaseAdapter;

/** Lists the items of a menu. */
public abstract class MenuListAdapter extends BaseAdapter {
    public MenuModel menu;
}
