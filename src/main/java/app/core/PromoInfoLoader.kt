/*
 * Fetches promo data off the main thread and builds the dialog text, with fixed fallbacks for each
 * missing field. It then shows the dialog on the main thread.
 */
package app.core

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun Context.showPromoInfo() {
    // fetchPromoInfo may yield null; every read below is null-safe, so a failed fetch still shows
    // a dialog built from the defaults.
    val data: JSONObject? = withContext(Dispatchers.IO) { fetchPromoInfo() }
    val promo = data?.optJSONObject("promo")
    // The order is the promo contact, then the top-level contact, then a fixed prompt; optString
    // returns "" for missing keys, which is why emptiness is tested.
    val contact = promo?.optString("contact")?.takeIf { it.isNotEmpty() }
        ?: data?.optString("contact").orEmpty().ifEmpty { "请联系管理员开通" }
    val title = promo?.optString("title")?.takeIf { it.isNotEmpty() } ?: "卡密开通"
    val price = promo?.optString("price").orEmpty()
    val period = promo?.optString("period").orEmpty()
    val desc = promo?.optString("desc").orEmpty()
    val freeDesc = promo?.optString("free_desc").orEmpty()
        .ifEmpty { "免费线路：仅能使用免费节点" }
    val paidDesc = promo?.optString("paid_desc").orEmpty()
        .ifEmpty { "付费线路：全部线路，按流量计费" }
    val msg = buildString {
        // The price line appears only when a price exists; the period is appended only alongside
        // it.
        if (price.isNotEmpty()) {
            append("💰 $price")
            if (period.isNotEmpty()) append(" / $period")
            append("\n\n")
        }
        if (desc.isNotEmpty()) {
            append(desc).append("\n\n")
        }
        append("【免费用户】\n$freeDesc\n\n")
        append("【付费会员】\n$paidDesc\n\n")
        append("开通方式：\n$contact")
    }
    withContext(Dispatchers.Main) {
        showPromoDialog(title, msg, contact)
    }
}
