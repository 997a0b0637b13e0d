/*
 * The state machine keeps only label and scope across suspensions. Label 0 checks that the scope
 * is active and starts the first wait. Label 1 is the resume point after every wait, from which
 * the do-while polls and suspends again.
 */
package app.core

import com.elvefen.client.vpn.VlessVpnService
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Calls pollTraffic every 2 seconds until the scope is cancelled. The first call comes after an
 * initial 2-second wait.
 */
class KernelKeepAlive(
    val service: VlessVpnService,
    completion: Continuation<Unit>?
) : SuspendedLambda(completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    var label = 0
    var scope: Any? = null

    override operator fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        return create(scope, continuation).resumeWith(Unit)
    }

    override fun create(scope: Any?, continuation: Continuation<Unit>?): KernelKeepAlive {
        return KernelKeepAlive(service, continuation).apply { this.scope = scope }
    }

    override fun resumeWith(result: Any?): Any? {
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        val scope: CoroutineScope
        when (label) {
            // An inactive scope at start ends the task without a single poll.
            0 -> { result.throwOnFailure(); scope = this.scope as CoroutineScope; if (!CoroutineUtil.isActive(scope)) return Unit; label = 1; if (CoroutineUtil.delay(2000L, this) === suspended) return suspended }
            1 -> { scope = this.scope as CoroutineScope; result.throwOnFailure() }
            else -> error("call to 'resume' before 'invoke' with coroutine")
        }
        do {
            // A throwing pollTraffic is ignored, so one failure does not stop the loop.
            runCatching { VlessVpnService.pollTraffic(service) }
            // Activity is checked after polling, so an inactive scope ends the loop before the
            // next wait.
            if (!CoroutineUtil.isActive(scope)) return Unit
            label = 1
        } while (CoroutineUtil.delay(2000L, this) !== suspended)
        return suspended
    }
}
