package app.core;

import java.util.Objects;

public final class Helpers {
    private Helpers() {
    }

    public static Object createFailure(Throwable exception) {
        return new FailureResult(exception);
    }

    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
