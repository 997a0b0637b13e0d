/*
 * Scheduler task wrapping a Runnable. run() executes it, and toString reports its class, address,
 * submission time and context.
 */
package app.core;

public final class RunnableTask extends SchedulerTask {
    public final Runnable block;

    public RunnableTask(Runnable runnable, long j, SchedulerContext context) {
        super(j, context);
        this.block = runnable;
    }

    @Override
    public final void run() {
        try {
            this.block.run();
        } finally {
            this.taskContext.getClass();
        }
    }

    @Override
    public final String toString() {
        // Gives, for example, "Task[Worker@1a2b, 42, ctx]".
        return "Task[" + this.block.getClass().getSimpleName() + "@" + CoroutineUtil.hexAddress(this.block) + ", " + this.submissionTime + ", " + this.taskContext + ']';
    }
}
