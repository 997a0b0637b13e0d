/*
 * Parses with Integer.parseInt, so "42" gives 42, while null, "4.2" or an out-of-range number
 * gives null.
 */
package app.core;

public final class NumberParsing {
    /** The decimal int the text holds, or null when it holds none. */
    public static Integer toIntOrNull(String text) {
        try {
            return Integer.valueOf(Integer.parseInt(text));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
