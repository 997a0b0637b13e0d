package app.core;

/** A menu popup that opens sub-menus beside it. */
public abstract class CascadingMenu extends MenuPopupBase {
}
