package app.core

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.appcompat.app.AlertDialog
import org.json.JSONObject

/** optString that gives "" for a missing key and for JSON null (optString would give "null"). */
fun JSONObject.optStringSafe(key: String): String = if (isNull(key)) "" else optString(key, "")

fun Long.formatBytes(): String = HomeFragment.formatBytes(this)

fun Long.formatSpeed(): String = HomeFragment.formatSpeed(this)

/** The panel's nodes the user may connect to (enabled, not locked), as the service's fallback list. */
fun fetchCandidates(fragment: HomeFragment): LongArray = runCatching {
    val nodes = ApiClient.LOCK.getInstance(fragment.requireContext()).loadNodes().optJSONArray("nodes")
    val ids = ArrayList<Long>()
    for (i in 0 until (nodes?.length() ?: 0)) {
        val node = nodes!!.getJSONObject(i)
        if (node.optBoolean("enabled", true) && !node.optBoolean("locked")) ids.add(node.optLong("id"))
    }
    ids.toLongArray()
}.getOrDefault(LongArray(0))

/** The panel's public home aggregate (/bootstrap: promo and contact), or null when it can't be had. */
fun Context.fetchPromoInfo(): JSONObject? =
    runCatching { ApiClient.LOCK.getInstance(this).fetchBootstrap() }.getOrNull()

/** The purchase info dialog; its button copies the contact. */
fun Context.showPromoDialog(title: String, message: String, contact: String) {
    AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton("复制联系方式") { _, _ ->
            (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText("contact", contact))
        }
        .setNegativeButton("关闭", null)
        .show()
}
