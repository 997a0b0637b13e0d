package app.core

import android.content.Context
import org.json.JSONObject

object HttpUtils {
    /** The panel's update manifest; null when it can't be had. */
    fun fetchReleaseManifest(context: Context): JSONObject? =
        runCatching { ApiClient.LOCK.getInstance(context).fetchReleaseManifest() }.getOrNull()
}
