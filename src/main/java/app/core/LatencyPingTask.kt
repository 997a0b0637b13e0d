/*
 * Starts, in a coroutine scope, the collection of VpnState.reportSeq with a PingTask that pings
 * every 20 reports; the label field records whether the collection has been started (1) or not
 * (0).
 */
package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope

class LatencyPingTask(
    val host: HomeFragment,
    completion: Continuation<Unit>?
) : SuspendedLambda(completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    var label = 0

    override operator fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        create(scope, continuation).resumeWith(Unit)
        // Always reports suspended, whatever resumeWith returned, because the collection is not
        // expected to complete.
        return CoroutineSingletons.COROUTINE_SUSPENDED
    }

    /**
     * Each invocation gets a fresh instance bound to the new continuation, so its label starts
     * again at 0.
     */
    override fun create(scope: Any?, continuation: Continuation<Unit>?): LatencyPingTask {
        return LatencyPingTask(host, continuation)
    }

    override fun resumeWith(result: Any?): Any? {
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                result.throwOnFailure()
                // PingTask shares this holder and moves it forward each time it pings, so it
                // always holds the counter value of the last ping.
                val last = MutableLong()
                val reportSeq = VpnState.reportSeq
                // The counter's current value is captured before collection starts and handed to
                // PingTask.
                last.value = reportSeq.value
                // Set before the collection starts so that a later resumption lands in the
                // after-collection branch.
                label = 1
                // 收集不会正常结束
                suspend { reportSeq.collect(PingTask(last, host, 20, false)) }.startCoroutineUninterceptedOrReturn(this)
                return suspended
            }
            1 -> {
                result.throwOnFailure()
                // Reaching label 1 means the collection returned, which is not expected, so this
                // throws.
                throw NothingValueException()
            }
            else -> error("call to 'resume' before 'invoke' with coroutine")
        }
    }
}
