package app.core;

public final class TypeChecks {
    /** Fails when the value is missing. */
    public static void requireType(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
