/*
 * Heartbeat loop for a running VPN session. Every ten seconds, while the scope is active and a
 * session token exists, it asks the server whether the session is still valid. A non-ok state or a
 * 401 stops the VPN and ends the loop, except that timeout-like reasons first try reloading the
 * node and keep looping if that works. Other failures are ignored, and the next round retries.
 */
package app.core

import com.elvefen.client.vpn.VlessVpnService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class SessionWatchdog(private val vpnService: VlessVpnService) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run(scope)

    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            delay(10_000)
            val token = vpnService.sessionToken
            // An empty token skips this round but keeps polling, so a token set later is picked
            // up.
            if (token.isEmpty()) continue
            try {
                val resp = ApiClient.LOCK.getInstance(vpnService).heartbeat(token)
                // A missing state defaults to "ok", so only an explicit other value leads to a
                // disconnect.
                if ((resp.optString("state", "ok") != "ok")) {
                    val reason = resp.optString("reason").ifEmpty { "服务端要求断开" }
                    val retry = run {
                        // Only timeout-like reasons try reloadCurrentNode; if it throws, the server's
                        // disconnect is obeyed.
                        val isTransient = reason.contains("timeout") || reason.contains("stale") || reason.contains("超时")
                        if (!isTransient) false else {
                            runCatching { VlessVpnService.reloadCurrentNode(vpnService) }.isSuccess
                        }
                    }
                    if (retry) {
                        VpnState.log("会话已自动恢复（$reason）")
                        continue
                    }
                    VpnState.log("服务端要求断开：$reason")
                    VpnState.onError(reason)
                    vpnService.stopVpn(reason, false)
                    return
                }
            } catch (e: ApiException) {
                // Only 401 ends the session here; other API status codes fall through and are
                // retried next round.
                if (e.statusCode == 401) {
                    VpnState.log("登录状态已失效，自动断开连接")
                    VpnState.onError("登录状态已失效（可能账号已在其它设备登录）")
                    vpnService.stopVpn("登录状态已失效", false)
                    return
                }
                // 其它错误忽略
            } catch (e: Exception) {
                // ignore
            }
        }
    }
}
