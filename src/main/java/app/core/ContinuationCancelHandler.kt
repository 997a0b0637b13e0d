package app.core

class ContinuationCancelHandler(
    val continuation: CancellableContinuationImpl<*>,
) : JobListNode() {

    /**
     * Cancels the continuation when the job is cancelled. A reusable continuation whose slot is
     * currently claimed keeps the cancellation cause for later instead of being cancelled now.
     */
    override fun invoke(cause: Throwable?) {
        val cancellationException = job.getCancellationException()
        if (continuation.isReusable()) {
            with(continuation.delegate as DispatchedContinuationImpl<*>) {
                // This is a CAS retry loop. It repeats until one state transition succeeds.
                while (true) {
                    val value = _reusableCancellableContinuation.get()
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
