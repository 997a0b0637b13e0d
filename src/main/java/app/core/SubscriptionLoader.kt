/*
 * Loads the node list off the main thread; on failure it shows a toast and returns early. On
 * success it writes a plan summary and node counts, then rebuilds the adapter list. The rebuilt
 * list has a synthetic auto-select entry first, followed by the real nodes sorted.
 */
package app.core

import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

suspend fun NodesFragment.fillNodeList() {
    // fold is inline, so the return in onFailure exits fillNodeList itself. On failure only
    // the toast appears and the list is left untouched.
    val data = withContext(Dispatchers.IO) { loadNodes() }.fold(
        onSuccess = { it },
        onFailure = {
            Toast.makeText(
                requireContext(),
                if (it is ApiException) it.message ?: "加载失败" else "网络错误",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
    )
    val nodes = data.optJSONArray("nodes") ?: JSONArray()
    val nodeList = (0 until nodes.length()).map { nodes.getJSONObject(it) }
    val tier = data.optJSONObject("tier")
    // hasPaid is true only when the tier object exists and its value equals "PAID"; the when below
    // checks expiry only for non-paid users.
    val hasPaid = tier?.optString("tier") == "PAID"
    val isExpired = tier?.optBoolean("expired") == true
    val group = data.optJSONObject("group")
    val planName = group?.optString("name") ?: ""
    // optBoolean defaults to false, so nodes without a "locked" field count as available.
    val availCount = nodeList.count { !it.optBoolean("locked") }
    binding.planText.text = when {
        hasPaid && planName.isNotEmpty() -> "付费会员 · 已开通「$planName」"
        hasPaid -> "付费会员 · 可使用全部线路"
        isExpired -> "会员已到期 · 仅可使用免费线路"
        else -> "免费用户 · 仅可使用免费线路"
    }
    var totalOnline = 0
    val groups = data.optJSONArray("groups") ?: JSONArray()
    (0 until groups.length()).forEach { totalOnline += groups.getJSONObject(it).optInt("online") }
    binding.nodeCountText.text = "可连节点 $availCount 个 · 当前在线 $totalOnline"
    nodeAdapter.nodes.clear()
    // The synthetic entry with id 0 and role AUTO always sits at position 0.
    nodeAdapter.nodes.add(
        JSONObject()
            .put("id", 0L)
            .put("name", if (hasPaid) "自动选择（优先付费线路）" else "自动选择（推荐）")
            .put("role", "AUTO")
            .put("enabled", true)
    )
    // false sorts before true, so unlocked nodes come first, then by name; for example, unlocked
    // "B" precedes locked "A".
    nodeAdapter.nodes.addAll(nodeList.sortedWith(compareBy({ it.optBoolean("locked") }, { it.optString("name") })))
    nodeAdapter.notifyDataSetChanged()
}
