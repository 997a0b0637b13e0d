/*
 * Base for a scheduled task that resumes a coroutine continuation when run. run() installs the
 * continuation's thread context and takes the subclass state. It then resumes with failure,
 * success or the job's cancellation, and restores the context afterwards. Subclasses supply
 * delegate, which run() requires to be a DispatchedContinuationImpl, along with takeState and
 * cancelTask. exceptionOf and successfulResult decode the taken state and may be overridden.
 */
package app.core

import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.handleCoroutineException

@OptIn(InternalCoroutinesApi::class)
public abstract class DispatchedTaskBase<in T>(
    @JvmField public var resumeMode: Int,
) : SchedulerTask(0L, TaskContexts.nonBlockingContext) {
    public abstract val delegate: Continuation<T>

    public abstract fun takeState(): Any?

    public open fun exceptionOf(takenState: Any?): Throwable? =
        (takenState as? FailureBox)?.cause

    /**
     * Any state that is not a FailureBox is cast straight to the result type.
     */
    @Suppress("UNCHECKED_CAST")
    public open fun <R> successfulResult(takenState: Any?): R = takenState as R

    public abstract fun cancelTask(takenState: Any?, cause: CancellationException)


    final override fun run() {
        val taskContext = this.taskContext
        try {
            @Suppress("UNCHECKED_CAST")
            val delegate = delegate as DispatchedContinuationImpl<T>
            val continuation = delegate.continuation
            val countOrElement = delegate.countOrElement
            val context = continuation.context
            // oldValue is handed back to restoreThreadContext later; when it is noThreadElements,
            // no undispatched completion is tracked.
            val oldValue = EmptyMarker.updateThreadContext(context, countOrElement)
            val undispatched = if (oldValue !== EmptyMarker.noThreadElements) AppUtils.updateUndispatchedCompletion(continuation, context, oldValue) else null
            try {
                val takenState = takeState()
                val exception = exceptionOf(takenState)
                // The job is only consulted for successful states in cancellable modes, so an
                // exception state resumes with that exception even if the job was cancelled.
                val job = if (exception == null && EmptyMarker.isCancellableMode(resumeMode)) context[Job] else null
                // A cancelled job wins over the taken value: cancelTask receives the state, and
                // the continuation resumes with the job's cancellation exception.
                if (job != null && !job.isActive) {
                    val cause = job.getCancellationException()
                    cancelTask(takenState, cause)
                    continuation.resumeWith(Result.failure(cause))
                } else {
                    continuation.resumeWith(
                        if (exception != null) Result.failure(exception) else Result.success(successfulResult<T>(takenState))
                    )
                }
            } finally {
                // Restore the thread context unless an undispatched completion still owns it
                if (undispatched == null || undispatched.clearThreadContext()) {
                    EmptyMarker.restoreThreadContext(context, oldValue)
                }
            }
        } catch (exception: Throwable) {
            // Throwables from the whole block are reported here. The taskContext.javaClass read
            // only fills the second slot, which stays null unless that read itself throws.
            handleFatalException(exception, runCatching { taskContext.javaClass }.exceptionOrNull())
            return
        }
        handleFatalException(null, runCatching { taskContext.javaClass }.exceptionOrNull())
    }

    public fun handleFatalException(caughtException: Throwable?, finallyException: Throwable?) {
        // With both exceptions null nothing is reported; when both exist, the second is attached
        // as suppressed to the first before wrapping.
        if (caughtException == null && finallyException == null) return

        if (caughtException != null && finallyException != null) {
            caughtException.addSuppressed(finallyException)
        }
        val cause = caughtException ?: finallyException
        val exception = MachineryException("Fatal exception in coroutines machinery for $this. " + "Please read KDoc to 'handleFatalException' method and report this incident to maintainers", cause!!)
        handleCoroutineException(delegate.context, exception)
    }
}
