/*
 * Starts four child coroutines in the scope handed to invoke and returns at once, so the children
 * keep running after this body ends and are cancelled with that scope.
 */
package app.core

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The home screen's work while its view is started: the duration clock, the stats refresh, the
 * stuck-connect reset and the latency ping. They run in the started scope, so they stop with it.
 */
class LifecycleStartedTask(
    val fragment: HomeFragment,
    completion: Continuation<Unit>?
) : SuspendedLambda(completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    /**
     * Set by create to the scope that invoke receives; resumeWith reads it back as a
     * CoroutineScope.
     */
    var scope: Any? = null

    override operator fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        return create(scope, continuation).resumeWith(Unit)
    }

    override fun create(scope: Any?, continuation: Continuation<Unit>?): LifecycleStartedTask {
        return LifecycleStartedTask(fragment, continuation).also { it.scope = scope }
    }

    override fun resumeWith(result: Any?): Any? {
        result.throwOnFailure()
        val scope = this.scope as CoroutineScope
        ScopeUtils.launch(scope, null, UptimeTicker(fragment, null), 3)
        ScopeUtils.launch(scope, null, TrafficRefreshLoop(fragment, null), 3)
        // ConnectingWatchdog is constructed and run inside a standard launch block rather than
        // passed to ScopeUtils.launch.
        scope.launch { ConnectingWatchdog(fragment).run(this) }
        ScopeUtils.launch(scope, null, LatencyPingTask(fragment, null), 3)
        return Unit
    }
}
