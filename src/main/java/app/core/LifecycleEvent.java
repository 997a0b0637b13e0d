/*
 * Declared from creation to destruction, so ordinal order follows the lifecycle.
 */
package app.core;

/** The events of an activity's lifecycle. */
public enum LifecycleEvent {
    ON_CREATE,
    ON_START,
    ON_RESUME,
    ON_PAUSE,
    ON_STOP,
    ON_DESTROY
}
