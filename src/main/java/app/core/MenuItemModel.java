package app.core;

/** An item of a menu model. */
public class MenuItemModel {
}
