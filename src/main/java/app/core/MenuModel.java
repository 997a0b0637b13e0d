/*
 * Keeps menu items in order in an untyped list; getItem fetches an item by position and casts it
 * to MenuItem.
 */
package app.core;

import android.view.MenuItem;
import java.util.ArrayList;

/** A menu: its items in order. */
public class MenuModel {
    public final ArrayList items = new ArrayList();

    public MenuItem getItem(int index) {
        return (MenuItem) this.items.get(index);
    }

    /** Runs an enabled, visible item; flags are the close flags of the menu. */
    public boolean performItemAction(MenuItem item, MenuViewPresenter presenter, int flags) {
        // True only for a non-null item that is both enabled and visible.
        return item != null && item.isEnabled() && item.isVisible();
    }
}
