package app.core;

/** Null and result checks of the decompiled code (Kotlin's Intrinsics). */
public final class XrayConfigUtils {
    private XrayConfigUtils() {
    }

    public static void checkParameterNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    public static void requireNotNullMessage(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void requireNonNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    /** Sends a lifecycle event to the activity's lifecycle, when it keeps one. */
    public static void dispatchActivityEvent(android.app.Activity activity, LifecycleEvent event) {
        if (activity instanceof androidx.lifecycle.LifecycleOwner) {
            androidx.lifecycle.Lifecycle lifecycle = ((androidx.lifecycle.LifecycleOwner) activity).getLifecycle();
            if (lifecycle instanceof androidx.lifecycle.LifecycleRegistry) {
                ((androidx.lifecycle.LifecycleRegistry) lifecycle).handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.valueOf(event.name()));
            }
        }
    }

    public static void throwOnFailure(Object result) {
        if (result instanceof FailureResult) {
            throw XrayConfigUtils.<RuntimeException>rethrow(((FailureResult) result).exception);
        }
    }

    // Throws the carried exception as it is, checked or not, as Kotlin does.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrow(Throwable exception) throws T {
        throw (T) exception;
    }
}
