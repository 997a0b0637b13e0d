/*
 * Every five seconds while the scope is active, this resets a connection that has stayed
 * "connecting" for over 25 seconds.
 */
package app.core

import com.elvefen.client.vpn.VlessVpnService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class ConnectingWatchdog(private val host: HomeFragment) {
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            delay(5000)
            if (VpnState.status.value == "connecting") {
                val start = VpnState.connectStart.value
                // A start time of 0 means no start was recorded, so no reset happens.
                if (start > 0L && System.currentTimeMillis() - start > 25_000) {
                    VpnState.log("连接超过 25 秒仍未就绪，已重置")
                    VlessVpnService.stop(host.requireContext())
                    VpnState.onError("连接超时，请重试")
                }
            }
        }
    }
}
