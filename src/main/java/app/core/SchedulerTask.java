/*
 * A Runnable that also carries its submission time and context, both mutable fields set at
 * construction.
 */
package app.core;

/** A task the scheduler runs: when it was submitted and the context it runs in. */
public abstract class SchedulerTask implements Runnable {
    public long submissionTime;
    public SchedulerContext taskContext;

    public SchedulerTask(long submissionTime, SchedulerContext taskContext) {
        this.submissionTime = submissionTime;
        this.taskContext = taskContext;
    }
}
