package app.core;

/** A menu that can be shown. */
public interface ShowableMenu {
}
