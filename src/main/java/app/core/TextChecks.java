/*
 * Blank check by trimming: text must not be null, and every character up to space counts as blank.
 */
package app.core;

public abstract class TextChecks {
    public static boolean isBlank(CharSequence text) {
        return text.toString().trim().isEmpty();
    }
}
