/*
 * A Runnable that acts only for kind 8 and asks the VPN service to probe the running core's delay.
 */
package app.core

import com.elvefen.client.vpn.VlessVpnService

/** Work for a worker thread. Kind 8: measure the running core's delay and show it as the latency. */
class BackgroundTask(@JvmField val kind: Int, @JvmField val target: Any?) : Runnable {
    override fun run() {
        if (kind != 8) return
        val core = VlessVpnService.running?.core ?: return
        val delayMs = VlessVpnService.probeDelay(core)
        // A delay of zero or less, or a status that has left connected by now, leaves the previous
        // latency in place.
        if (delayMs > 0L && VpnState.status.value == "connected") VpnState.latencyState.value = delayMs
    }
}
