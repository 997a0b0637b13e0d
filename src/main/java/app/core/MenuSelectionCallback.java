/*
 * Receives item selections and mode changes from a MenuModel; the boolean reports handling.
 */
package app.core;

import android.view.MenuItem;

/** A menu's selection callback (androidx MenuBuilder.Callback role). */
public interface MenuSelectionCallback {
    boolean onMenuItemSelected(MenuModel menu, MenuItem item);

    void onMenuModeChange(MenuModel menu);
}
