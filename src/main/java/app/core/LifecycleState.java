/*
 * Counts resumes and dispatches ON_RESUME through its registry once, on the first resume.
 */
package app.core;

/** Counts the started and resumed activities of the process, and sends the first start and resume. */
public final class LifecycleState {
    public int startCount;
    public int resumeCount;
    public boolean pendingStart = true;
    public boolean pendingResume = true;
    public final EventRegistry registry = new EventRegistry();

    public void resume() {
        int count = this.resumeCount + 1;
        this.resumeCount = count;
        // Only a count of exactly 1 with pendingResume set dispatches; the second resume makes the
        // count 2 and sends nothing.
        if (count == 1 && this.pendingResume) {
            this.registry.dispatch(LifecycleEvent.ON_RESUME);
            this.pendingResume = false;
        }
    }
}
