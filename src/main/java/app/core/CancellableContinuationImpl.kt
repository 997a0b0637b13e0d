/*
 * Wraps a continuation so that cancel resumes it at most once. A done flag, read and set under the
 * object's lock, enforces this.
 */
package app.core

import java.util.concurrent.CancellationException
import kotlinx.coroutines.DisposableHandle
import kotlin.coroutines.Continuation

/** A continuation that a job can cancel: resumed once, with the cancellation if that comes first. */
class CancellableContinuationImpl<in T>(
    @JvmField val delegate: Continuation<T>,
    @JvmField val resumeMode: Int,
) {
    @JvmField var parentHandle: DisposableHandle? = null
    private var done = false

    fun isReusable(): Boolean = resumeMode == 2 && delegate is DispatchedContinuationImpl<*>

    @Synchronized
    fun cancel(cause: Throwable?): Boolean {
        // A second cancel returns false and does nothing. A null cause is replaced with a plain
        // CancellationException.
        if (done) return false
        done = true
        delegate.resumeWith(Result.failure(cause ?: CancellationException("Continuation was cancelled")))
        return true
    }

    fun detachChild() {
        // Disposing the handle and then clearing it makes a repeated call do nothing.
        parentHandle?.dispose()
        parentHandle = null
    }
}
