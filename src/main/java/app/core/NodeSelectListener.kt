/*
 * Handles a tap on a node row by saving or clearing the chosen node in preferences and redrawing
 * the list; if the VPN is connected, it stops the service and reconnects through the home screen.
 */
package app.core

import android.widget.Toast
import com.elvefen.client.ui.MainActivity
import com.elvefen.client.vpn.VlessVpnService
import org.json.JSONObject

/**
 * Picks a node of the list: a locked one is refused, the AUTO entry (id 0) clears the choice,
 * any other is saved; when connected, the connection moves to it.
 */
class NodeSelectListener(private val fragment: NodesFragment) : NodeClickHandler {
    override fun onNodeClick(node: JSONObject) {
        val context = fragment.requireContext()
        if (node.optBoolean("locked")) {
            Toast.makeText(context, "付费线路，开通会员后可用", Toast.LENGTH_SHORT).show()
            // A locked node returns here, so nothing is saved and the list is not redrawn.
            return
        }
        // optLong gives 0 for a missing or non-numeric id, so such a node is treated like AUTO and
        // clears the choice.
        val id = node.optLong("id")
        val editor = Prefs.get(context).prefs.edit()
        if (id > 0) {
            editor.putLong("node_id", id).putString("node_name", node.optString("name"))
        } else {
            editor.remove("node_id").remove("node_name")
        }
        editor.apply()
        fragment.nodeAdapter.notifyDataSetChanged()
        if (VpnState.status.value == "connected") {
            Toast.makeText(context, "正在切换到「" + node.optString("name") + "」…", Toast.LENGTH_SHORT).show()
            // Reconnects as the home screen does: stop, then connect to the saved node.
            VlessVpnService.stop(context)
            (fragment.activity as? MainActivity)?.homeFragment?.connect()
        } else {
            Toast.makeText(context, "已选择「" + node.optString("name") + "」，连接时生效", Toast.LENGTH_SHORT).show()
        }
    }
}
