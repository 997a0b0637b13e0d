/*
 * Contract for saving a thread context with its old value and clearing it later, with a boolean
 * result.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;

/** A completion that resumed undispatched and keeps a thread context to restore later. */
public interface UndispatchedCompletion {
    void saveThreadContext(CoroutineContext context, Object oldValue);

    boolean clearThreadContext();
}
