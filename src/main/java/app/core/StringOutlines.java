/*
 * String helpers. concat joins two strings, and a null becomes "null"; castFailure always throws
 * ClassCastException.
 */
package app.core;

public abstract class StringOutlines {
    public static String concat(String a, String b) {
        return a + b;
    }

    /** Reached only for an element of the wrong type in a list that is always empty. */
    public static void castFailure(Object value) {
        throw new ClassCastException(String.valueOf(value));
    }
}
