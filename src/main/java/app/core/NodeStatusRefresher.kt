/*
 * Polls the shared VpnState values and saved preferences once per second and writes them into the
 * connection-info dialog's views until the calling scope is cancelled. The status string decides
 * both the dot colour and the label. Elapsed time comes from the connection start timestamp, and
 * expiry and today's traffic are read from preferences on every pass.
 */
package app.core

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import com.elvefen.client.databinding.DialogConnInfoBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

// Refreshes the status card once per second while the scope is active.
suspend fun CoroutineScope.refreshConnInfo(context: Context, binding: DialogConnInfoBinding) {
    // The loop stops once the scope is cancelled, either at this check or when delay throws on
    // cancellation.
    while (this.isActive) {
        val state = VpnState.status.value
        val isConnected = state == "connected"
        val dotColor = when (state) {
            "connected" -> "#2FBF71"
            "connecting" -> "#F2B544"
            "error" -> "#E5534B"
            else -> "#8B93A5"
        }
        binding.statusDot.backgroundTintList =
            ColorStateList.valueOf(Color.parseColor(dotColor))
        binding.statusText.text = when (state) {
            "connected" -> "已连接"
            "connecting" -> "正在连接…"
            "error" -> "连接失败"
            else -> "未连接"
        }
        val lat = VpnState.latency.value
        binding.latencyText.text = if (isConnected && lat > 0) "延迟 $lat ms" else ""
        binding.todayUpText.text = VpnState.uploadSpeed.value.formatSpeed()
        binding.todayDownText.text = VpnState.downloadSpeed.value.formatSpeed()
        binding.totalUpText.text = "累计 " + VpnState.sessionUpload.value.formatBytes()
        binding.totalDownText.text = "累计 " + VpnState.sessionDownload.value.formatBytes()
        val name = VpnState.nodeName.value
        // Falls back to the saved "node_name" preference, then to a fixed label when neither is
        // set.
        binding.nodeNameText.text = name ?: Prefs.get(context).prefs.getString("node_name", null) ?: "未选择"

        val connectedSince = VpnState.connectedSince.value
        binding.elapsedText.text = if (connectedSince > 0L) {
            // Example: a connection started 3,725,000 ms ago gives secs 3725, shown as 01:02:05;
            // hours are not wrapped at 24.
            val secs = (System.currentTimeMillis() - connectedSince) / 1000
            String.format("%02d:%02d:%02d", secs / 3600, (secs % 3600) / 60, secs % 60)
        } else "—"
        binding.speedText.text =
            "↑ ${VpnState.sessionUpload.value.formatBytes()}  ↓ ${VpnState.sessionDownload.value.formatBytes()}"
        binding.todayTrafficText.text = Prefs.get(context).prefs.getString("today_traffic_text", "")?.takeIf { it.isNotEmpty() } ?: "—"
        // Blank values and the literal text "null" both count as absent, and take(10) keeps only
        // the first ten characters.
        val expire = Prefs.get(context).prefs.getString("stat_expire", null)?.takeIf { it.isNotBlank() && it != "null" }
        binding.expireText.text = expire?.take(10) ?: "—"
        binding.footerText.text = "流量每 1 秒实时上报到服务器"
        kotlinx.coroutines.delay(1_000)
    }
}
