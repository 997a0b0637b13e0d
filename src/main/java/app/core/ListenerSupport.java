/*
 * Guards a listener argument, throwing a NullPointerException named "listener" when it is null.
 */
package app.core;

public final class ListenerSupport {
    /** Fails when the listener is missing. */
    public static void ensureListener(Object listener) {
        if (listener == null) {
            throw new NullPointerException("listener");
        }
    }
}
