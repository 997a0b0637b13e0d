package app.core;

/** A menu. */
public class MenuModel {
}
