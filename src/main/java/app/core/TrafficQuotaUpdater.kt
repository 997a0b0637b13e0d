/*
 * Fetches traffic stats on the IO dispatcher and shows the remaining traffic: infinity when
 * unlimited, the remaining bytes in GB when a quota is set, and 0 otherwise.
 */
package app.core

import android.widget.TextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class TrafficQuotaUpdater(private val fragment: AccountHost) {
    suspend fun run() {
        val stats: JSONObject? = withContext(Dispatchers.IO) { TrafficFetch.load(fragment) }
        // This returns without change if the view is gone or the stats failed to load.
        val b = fragment.binding ?: return
        if (stats == null) return
        val unlimited = stats.optBoolean("unlimited", false)
        val quota = stats.optLong("quota_bytes", 0L)
        val remain = stats.optLong("remain_bytes", 0L)
        val text = when {
            unlimited -> "剩余流量：∞"
            // 1_073_741_824 is 2^30 bytes, so 5_368_709_120 remaining bytes shows as 5.00 GB.
            quota > 0 -> "剩余流量：%.2f GB".format(remain / 1_073_741_824.0)
            else -> "剩余流量：0"
        }
        (b.trafficText as TextView).text = text
    }
}
