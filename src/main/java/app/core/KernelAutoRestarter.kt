package app.core

import com.elvefen.client.vpn.VlessVpnService
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * A one-shot check 2 seconds after start. It restarts the core only if the connection state still
 * reads "connected" and the core is not running again (a restart in between stopped the old one).
 */
class KernelAutoRestarter(
    val service: VlessVpnService,
    completion: Continuation<Unit>?
) : SuspendedLambda(completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    var label = 0
    var scope: Any? = null

    override operator fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        return create(scope, continuation).resumeWith(Unit)
    }

    override fun create(scope: Any?, continuation: Continuation<Unit>?): KernelAutoRestarter {
        return KernelAutoRestarter(service, continuation).apply { this.scope = scope }
    }

    override fun resumeWith(result: Any?): Any? {
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        when (label) {
            // The 2-second wait always runs before the state is checked.
            0 -> { result.throwOnFailure(); label = 1; if (CoroutineUtil.delay(2000L, this) == suspended) return suspended }
            1 -> { result.throwOnFailure() }
            else -> error("call to 'resume' before 'invoke' with coroutine")
        }
        if (VpnState.status.value == "connected" && service.core?.isRunning != true) {
            VpnState.log("\u68c0\u6d4b\u5230\u5185\u6838\u9000\u51fa\uff0c\u81ea\u52a8\u91cd\u5efa")
            // A failing restart is swallowed, so the coroutine still ends normally.
            runCatching { VlessVpnService.restartCore(service) }
        }
        return Unit
    }
}
