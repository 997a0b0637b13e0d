/*
 * A deferred job whose runTarget performs its action.
 */
package app.core;

public interface PendingTask {
    void runTarget();
}
