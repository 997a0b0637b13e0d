/*
 * Loads account info on the IO dispatcher, then fills the account header from the returned JSON:
 * card background, upgrade button, username with tier label, email and device line, and expiry
 * text. It then stores the raw expire_at in preferences under stat_expire. The tier value "PAID"
 * drives most choices, and every other tier is treated as non-paying. A failed load exits before
 * any view or preference is touched.
 */
package app.core

import android.view.View
import android.widget.TextView
import com.elvefen.client.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AccountInfoRefresher(private val fragment: AccountHost) {
    suspend fun run() {
        // getOrElse { return } is a non-local return from run(), so a failed fetch leaves the
        // screen unchanged.
        val info = withContext(Dispatchers.IO) { AccountFetch.load(fragment) }
            .getOrElse { return }
        val device = info.optJSONObject("device")
        // A missing tier defaults to "FREE", so only an explicit "PAID" counts as paying.
        val tier = info.optString("tier", "FREE")

        fragment.binding?.let { b ->
            val bg = if (tier == "PAID") R.drawable.bg_account_gold else R.drawable.bg_hero
            b.heroCard.setBackgroundResource(bg)
        }

        fragment.binding!!.upgradeButton.visibility = if (tier == "PAID") View.GONE else View.VISIBLE

        val expired = info.optBoolean("expired")
        // Paid is checked before expired, so an expired flag only changes the label for non-paying
        // accounts.
        val tierLabel = when {
            tier == "PAID" -> "付费会员"
            expired -> "会员已到期"
            else -> "免费用户"
        }
        (fragment.binding!!.usernameText as TextView).text = "${info.optString("username")}　（$tierLabel）"

        val email = info.optStringSafe("email")
        val deviceModel = device?.optStringSafe("device_model") ?: ""
        val deviceKey = device?.optString("device_key") ?: ""
        (fragment.binding!!.deviceText as TextView).text = buildString {
            if (email.isNotEmpty()) append(email).append(" · ")
            append(deviceModel.ifEmpty { "本机" })
            // Only the first eight characters of the device key are shown, e.g. "a1b2c3d4e5" shows
            // as "a1b2c3d4".
            if (deviceKey.isNotEmpty()) append(" · ").append(deviceKey.take(8))
        }

        (fragment.binding!!.expireText as TextView).text = when {
            tier == "PAID" ->
                info.optStringSafe("expire_at").take(10).ifEmpty { "—" }
            expired -> "已到期 · 可继续使用免费线路"
            else -> "免费线路（无到期时间）"
        }

        // The value is stored even when it is empty or the account is not paid.
        val at = info.optStringSafe("expire_at")
        Prefs.get(fragment.requireContext())
            .prefs
            .edit()
            .putString("stat_expire", at)
            .apply()
    }
}
