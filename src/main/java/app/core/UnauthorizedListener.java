/*
 * A single-method callback, so a lambda can serve as the listener.
 */
package app.core;

/** Told when an authenticated panel call answers 401 (the stored login is already cleared). */
public interface UnauthorizedListener {
    void onUnauthorized();
}
