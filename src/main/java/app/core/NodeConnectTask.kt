/*
 * Runs as a suspend extension on HomeFragment, so the API call, config build and candidate fetch
 * go to the IO dispatcher while toasts, preference writes and the service start resume on the
 * caller's context. A failure in either of the first two stages logs, shows a toast and returns
 * early, so no service is started.
 */
package app.core

import android.content.Intent
import android.os.Build
import com.elvefen.client.vpn.VlessVpnService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** IO 线程获取节点配置/配置 JSON/候选节点（失败则提示并返回），随后保存节点名并启动 VPN 服务。 */
suspend fun HomeFragment.connectNode() {
    // A missing id, or one of zero or less, becomes null before being passed to connectSession.
    val nodeId = Prefs.get(requireContext()).prefs.getLong("node_id", 0L).takeIf { it > 0 }

    val node: JSONObject = withContext(Dispatchers.IO) {
        runCatching { ApiClient.LOCK.getInstance(requireContext()).connectSession(nodeId) }
    }.onFailure { e ->
        VpnState.log(e.message)
        // Unlisted ApiException codes show the exception message, or a generic text if it has
        // none; any other exception is shown as a network error.
        showToast(when (e) {
            is ApiException -> when (e.code) {
                "MAINTENANCE" -> "系统维护中"
                "ACCOUNT_EXPIRED" -> "账号已到期，请联系管理员"
                "PASSWORD_CHANGE_REQUIRED" -> "请先修改初始密码"
                "GROUP_FULL" -> "当前线路在线人数已满，请稍后重试"
                else -> e.message ?: "连接失败"
            }
            else -> "网络错误：" + e.message
        })
    }.getOrElse { return }

    val cfgJson = withContext(Dispatchers.IO) {
        runCatching { Helpers.buildConfig(requireContext(), node) }
    }.onFailure {
        VpnState.log(it.message ?: "配置解析失败")
        showToast(it.message ?: "配置解析失败")
    }.getOrElse { return }

    val nodeName = node.optString("node_name")
    Prefs.get(requireContext()).prefs.edit().putString("node_name", nodeName).apply()

    // 预加载候选节点。
    val candidates = withContext(Dispatchers.IO) { fetchCandidates(this@connectNode) }

    val context = requireContext()
    val sessionToken = node.optString("session_token")
    val intent = Intent(context, VlessVpnService::class.java).apply {
        action = "com.elvefen.client.START"
        putExtra("config", cfgJson)
        putExtra("session_token", sessionToken)
        putExtra("node_name", nodeName)
        putExtra("candidates", candidates)
    }
    // From API 26 (O) the service is started with startForegroundService; older versions use plain
    // startService.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(intent)
    } else {
        context.startService(intent)
    }
}
