/*
 * Runs in a new main-thread scope. The redeem and the /me fetch run on the IO pool, and any error
 * from them or from the prefs write is caught before a toast reports the outcome.
 */
package app.core

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Card-key activation: the panel redeems the key, then the stored expiry is synced from /me. */
object CardKeyActivation {
    @JvmStatic
    fun redeemAndSync(context: Context, cardKey: String) {
        val app = context.applicationContext
        MainScope().launch {
            val result = withContext(Dispatchers.IO) {
                runCatching {
                    val api = ApiClient.LOCK.getInstance(app)
                    // The key is trimmed first. If the redeem fails, the fetch is skipped and the
                    // stored expiry keeps its old value.
                    api.redeem(cardKey.trim())
                    val me = api.fetchCurrentUser()
                    Prefs.get(app).prefs.edit().putString("stat_expire", me.optStringSafe("expire_at")).apply()
                }
            }
            // A failure that has no message shows a fixed network-error text.
            val message = result.fold({ "激活成功" }, { "激活失败：" + (it.message ?: "网络错误") })
            Toast.makeText(app, message, Toast.LENGTH_SHORT).show()
        }
    }
}
