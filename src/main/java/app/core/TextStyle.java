/*
 * Big-text style holder: kind and summary are fixed at construction, while bigText is set later
 * and may stay null.
 */
package app.core;

/** The expanded (big text) style of a notification built by NotificationBuilder. */
public final class TextStyle {
    public final int kind;
    public final boolean summary;
    public CharSequence bigText;

    public TextStyle(int kind, boolean summary) {
        this.kind = kind;
        this.summary = summary;
    }
}
