/*
 * Holds a job's whole state in one volatile field that starts as JobStates.EMPTY_ACTIVE and that
 * stateUpdater changes by compare-and-set; state() returns a snapshot of it.
 */
package app.core

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/** A job as its completion nodes see it: one state field, changed by compare-and-set. */
open class JobHandle {
    @Volatile @JvmField var _state: Any = JobStates.EMPTY_ACTIVE

    fun state(): Any = _state

    /** The failure that ended the job, as a CancellationException. */
    fun getCancellationException(): CancellationException {
        // A state that is not a FailureBox gives a null cause, so the result is then a new
        // exception whose cause is null.
        val cause = (_state as? FailureBox)?.cause
        return cause as? CancellationException ?: CancellationException("Job was cancelled").apply { initCause(cause) }
    }

    companion object {
        @JvmField val stateUpdater: AtomicReferenceFieldUpdater<JobHandle, Any> =
            AtomicReferenceFieldUpdater.newUpdater(JobHandle::class.java, Any::class.java, "_state")
    }
}
