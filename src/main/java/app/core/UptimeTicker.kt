/*
 * Refreshes the fragment's duration text once per second with the time elapsed since
 * VpnState.connectedSince, for as long as the scope is active. Each resume runs loop passes until
 * a delay suspends. Label 0 is the first entry and label 1 follows each 1-second delay. The scope
 * is written back to its field before every suspension.
 */
package app.core

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class UptimeTicker(
    val fragment: HomeFragment,
    completion: Continuation<Unit>?
) : SuspendedLambda(completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    var label = 0
    var scope: Any? = null

    override operator fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        return create(scope, continuation).resumeWith(Unit)
    }

    override fun create(scope: Any?, continuation: Continuation<Unit>?): UptimeTicker {
        return UptimeTicker(fragment, continuation).also { it.scope = scope }
    }

    override fun resumeWith(result: Any?): Any? {
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        val scope: CoroutineScope
        when (label) {
            0 -> {
                result.throwOnFailure()
                scope = this.scope as CoroutineScope
            }
            1 -> {
                scope = this.scope as CoroutineScope
                result.throwOnFailure()
            }
            else -> error("call to 'resume' before 'invoke' with coroutine")
        }

        // The loop ends with Unit once the scope is no longer active.
        while (CoroutineUtil.isActive(scope)) {
            // With no binding, the pass is skipped but the loop keeps ticking, so the text updates
            // again once a view exists.
            if (fragment._binding != null) {
                val start = VpnState.connectedSince.value

                // A start of zero or less means no connection time is recorded.
                val txt = if (start <= 0L) {
                    "00:00:00"
                } else {
                    // For example, 3,725,000 ms elapsed gives sec 3725, shown as 01:02:05. Hours
                    // are not wrapped, so 100 hours prints as 100.
                    val sec = (System.currentTimeMillis() - start) / 1000
                    // 时 / 分 / 秒
                    String.format(
                        "%02d:%02d:%02d",
                        sec / 3600,
                        (sec % 3600) / 60,
                        sec % 60
                    )
                }

                fragment._binding!!.tvDuration.text = txt
            }
            // 挂起当前协程，delay之后再次执行
            this.scope = scope
            this.label = 1
            // A delay that completes without suspending runs the next pass at once; otherwise
            // execution resumes at label 1.
            if (CoroutineUtil.delay(1000L, this) == suspended) return suspended
        }

        return Unit
    }
}
