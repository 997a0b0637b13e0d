/*
 * Checks the VPN core on a 15-second cycle while the scope stays active, and escalates recovery
 * when the core is down or unreachable. resumeWith is the loop body. Label 0 is the first entry
 * and label 1 is each resume after a delay. The counters move from locals into fields before every
 * suspension and back on resume. Recovery goes in this order: probe, rebuild a stopped core, then
 * after two failures check the underlying network, restart the core, try the next candidate node,
 * and finally reload the current node.
 */
package app.core

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.elvefen.client.vpn.VlessVpnService
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class ConnectivityMonitor(
    val service: VlessVpnService,
    completion: Continuation<Unit>?
) : SuspendedLambda(completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    /**
     * Counts consecutive failed probes or rebuilds. Reaching 2 enters the escalation block, and
     * every recovery step that succeeds resets it to 0.
     */
    var failures = 0
    /**
     * Position in service.candidateNodes of the last backup tried. It is incremented before the
     * lookup, so the first backup tried is index 1. A good probe or a full reload resets it to 0.
     */
    var fallbackIndex = 0
    /**
     * Wall-clock time of the last probe. A value of 0 makes the next pass probe at once.
     */
    var lastCheckMillis = 0L
    var label = 0
    var scope: Any? = null

    override operator fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        return create(scope, continuation).resumeWith(Unit)
    }

    override fun create(scope: Any?, continuation: Continuation<Unit>?): ConnectivityMonitor {
        return ConnectivityMonitor(service, continuation).apply { this.scope = scope }
    }

    override fun resumeWith(result: Any?): Any? {
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        val scope: CoroutineScope; var last: Long; var fallbackIdx: Int; var failures: Int
        when (label) {
            0 -> {
                result.throwOnFailure(); scope = this.scope as CoroutineScope
                last = 0L; fallbackIdx = 0; failures = 0
                if (!CoroutineUtil.isActive(scope)) return Unit
                // Locals do not survive returning COROUTINE_SUSPENDED, so they are stored in
                // fields here and read back in the label 1 branch.
                this.scope = scope; this.failures = failures; this.fallbackIndex = fallbackIdx; this.lastCheckMillis = last
                label = 1
                if (CoroutineUtil.delay(15000L, this) === suspended) return suspended
            }
            1 -> {
                last = lastCheckMillis; fallbackIdx = fallbackIndex; failures = this.failures; scope = this.scope as CoroutineScope; result.throwOnFailure()
            }
            else -> error("call to 'resume' before 'invoke' with coroutine")
        }
        do {
            val controller = service.core
            run {
                if (controller != null && controller.isRunning) {
                    val now = System.currentTimeMillis()
                    // 每 30 秒最多探测一次连通性
                    if (now - last >= 30000L) {
                        // Any positive delay counts as reachable; zero or a negative value counts
                        // as a failed probe. Because last starts at 0, the first pass after the
                        // initial 15 s wait always probes; later probes run about every second 15
                        // s pass.
                        val delayMs = VlessVpnService.probeDelay(controller)
                        if (delayMs > 0L) {
                            if (failures > 0) {
                                VpnState.log("连通性已恢复，延迟 " + delayMs + "ms")
                            }
                            // Returning from run skips the escalation block for this pass.
                            last = now; fallbackIdx = 0; failures = 0; return@run
                        }
                        // Passes skipped by the 30-second gate leave failures unchanged, so two
                        // failures need two real probes roughly 30 s apart.
                        failures++
                        VpnState.log("连通性探测失败（第 " + failures + " 次）")
                        last = now
                    }
                } else {
                    VpnState.log("内核未运行，自动重建")
                    // A restartCore that throws is treated the same as one that returns false.
                    val rebuilt = runCatching { VlessVpnService.restartCore(service) }.getOrDefault(false)
                    // Resetting last to 0 forces a probe on the very next pass, which tests the
                    // rebuilt core.
                    if (rebuilt) { failures = 0; last = 0L; return@run }
                    failures++
                }
                if (failures >= 2) {
                    val cm = service.getSystemService(ConnectivityManager::class.java)
                    if (cm != null) {
                        val network = cm.activeNetwork
                        // The network counts as missing when there is no active network, no
                        // capabilities, or no Wi-Fi, cellular or Ethernet transport. Failures
                        // reset so that escalation waits for two new failures. If
                        // ConnectivityManager is null, this check is skipped.
                        if (network == null || (cm.getNetworkCapabilities(network)?.let { caps ->
                                !caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) && !caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) && !caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                            } ?: true)) {
                            VpnState.log("底层无网络，等待网络恢复后自动重连")
                            failures = 0
                            return@run
                        }
                    }
                    val restarted = runCatching { VlessVpnService.restartCore(service) }.getOrDefault(false)
                    if (restarted) {
                        VpnState.log("已自动重建内核，继续观察")
                        failures = 0; return@run
                    }
                    // 重建失败时依次尝试备用节点
                    fallbackIdx++
                    val nid = service.candidateNodes.getOrNull(fallbackIdx)
                    if (nid != null) {
                        // The switch counts as successful unless switchToNode throws.
                        val switched = runCatching { VlessVpnService.switchToNode(service, nid); true }.getOrDefault(false)
                        if (switched) {
                            VpnState.log("已自动切换备用节点 id=${nid}")
                            failures = 0; return@run
                        }
                    }
                    VpnState.log("自动恢复失败，发起完整重连")
                    // The reload result is not checked; both counters reset either way, so the
                    // whole cycle starts over.
                    runCatching { VlessVpnService.reloadCurrentNode(service) }
                    fallbackIdx = 0
                    failures = 0
                }
            }
            // Activity is checked after each pass. If the delay suspends, the loop exits by
            // returning COROUTINE_SUSPENDED and re-enters at label 1.
            if (!CoroutineUtil.isActive(scope)) return Unit
            this.scope = scope; this.failures = failures; this.fallbackIndex = fallbackIdx; this.lastCheckMillis = last
            label = 1
        } while (CoroutineUtil.delay(15000L, this) !== suspended)
        return suspended
    }
}
