/*
 * Hand-written coroutine state machine for a periodic refresh. invoke makes a fresh copy bound to
 * the scope and completion and starts it at label 0. Before each suspension point the code stores
 * the scope in a field and sets label, because locals are lost once a step returns
 * COROUTINE_SUSPENDED. A later resume re-enters resumeWith, which uses label to finish the pending
 * step and continue the loop.
 */
package app.core

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Refreshes traffic, then waits 15 seconds, until the scope is cancelled.
 */
class TrafficRefreshLoop(
    val host: HomeFragment,
    completion: Continuation<Unit>?
) : SuspendedLambda(completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    var label = 0
    var scope: Any? = null

    override operator fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        // Unit is passed as the first result; it is not a FailureResult, so throwOnFailure lets it
        // through.
        return create(scope, continuation).resumeWith(Unit)
    }

    override fun create(scope: Any?, continuation: Continuation<Unit>?): TrafficRefreshLoop {
        // Each run gets its own copy, so label and scope are not shared between two launches of
        // the same loop.
        return TrafficRefreshLoop(host, continuation).apply { this.scope = scope }
    }

    override fun resumeWith(result: Any?): Any? {
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        val scope: CoroutineScope
        when (label) {
            0 -> { result.throwOnFailure(); scope = this.scope as CoroutineScope }
            // This resumes after refreshTraffic suspended. The 15-second wait still has to run
            // before the next refresh.
            1 -> { scope = this.scope as CoroutineScope; result.throwOnFailure(); this.scope = scope; label = 2; if (CoroutineUtil.delay(15000L, this) == suspended) return suspended }
            // Label 2 resumes after a delay, so falling into the while loop starts the next
            // refresh.
            2 -> { scope = this.scope as CoroutineScope; result.throwOnFailure() }
            else -> error("call to 'resume' before 'invoke' with coroutine")
        }
        // isActive is checked before each refresh, so the loop ends with Unit once the scope is no
        // longer active.
        while (CoroutineUtil.isActive(scope)) {
            // Label 1 marks a pending refresh and label 2 marks a pending delay, so a resume
            // finishes the right step.
            this.scope = scope; label = 1
            if (HomeFragment.refreshTraffic(host, this) == suspended) return suspended
            this.scope = scope; label = 2
            if (CoroutineUtil.delay(15000L, this) == suspended) return suspended
        }
        return Unit
    }
}
