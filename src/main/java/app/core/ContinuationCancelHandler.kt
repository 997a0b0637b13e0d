package app.core

import kotlinx.coroutines.CancellableContinuationImpl
import kotlinx.coroutines.JobNode
import kotlinx.coroutines.internal.DispatchedContinuation
import kotlinx.coroutines.internal.REUSABLE_CLAIMED

class ContinuationCancelHandler(
    val continuation: CancellableContinuationImpl<*>,
) : JobNode() {

    /**
     * Cancels the continuation when the job is cancelled. A reusable continuation whose slot is
     * currently claimed keeps the cancellation cause for later instead of being cancelled now.
     */
    override fun invoke(cause: Throwable?) {
        val cancellationException = job.getCancellationException()
        if (continuation.isReusable()) {
            with(continuation.delegate as DispatchedContinuation<*>) {
                // This is a CAS retry loop. It repeats until one state transition succeeds.
                while (true) {
                    val value = _reusableCancellableContinuation.value
                    if (value == REUSABLE_CLAIMED) {
                        // While the slot is claimed, the cause is stored for later and the
                        // continuation is not cancelled now.
                        if (_reusableCancellableContinuation.compareAndSet(REUSABLE_CLAIMED, cancellationException)) return
                    } else if (value is Throwable) {
                        // The slot already holds a cause, so the cancellation is already recorded.
                        return
                    } else {
                        // The slot is reset to null before cancelling below.
                        if (_reusableCancellableContinuation.compareAndSet(value, null)) break
                    }
                }
            }
        }
        continuation.cancel(cancellationException)
        // Only a non-reusable continuation is detached from its parent after cancelling.
        if (!continuation.isReusable()) {
            continuation.detachChild()
        }
    }
}
