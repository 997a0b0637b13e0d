/*
 * A collector that starts a measuring thread on selected reports and shares last with the code
 * that started it.
 */
package app.core

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects the traffic-report counter: while connected, the first report and then every [every]
 * reports (or a counter that started over) measure the latency on a worker thread.
 */
class PingTask(
    val last: MutableLong,
    val host: HomeFragment,
    val every: Int,
    var pinged: Boolean
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        if (VpnState.status.value != "connected") return
        // With last 100 and every 20, reports 101 to 119 are skipped and 120 pings; a drop to 3
        // also pings, since the counter started over.
        if (pinged && value >= last.value && value - last.value < every) return
        pinged = true
        last.value = value
        Thread(BackgroundTask(8, host)).start()
    }
}
