/*
 * Binds to a menu model, exposes an id and expands or collapses items.
 */
package app.core;

import android.content.Context;

/** Presents a menu model. */
public interface MenuViewPresenter {
    void initMenu(Context context, MenuModel menu);

    int getId();

    boolean collapseItem(MenuItemModel item);

    boolean expandItem(MenuItemModel item);
}
