package app.core

import android.content.Context
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/** One OkHttp call of a built request; the fetch helpers run one panel call as a Result. */
class HttpCall(private val client: HttpClient? = null, private val request: Request? = null) {
    fun execute(): Response = client!!.client.newCall(request!!).execute()

    /** Home stats: traffic, tier, expiry and promo of the signed-in user (/me). */
    fun fetchStats(context: Context): Result<JSONObject> =
        runCatching { ApiClient.LOCK.getInstance(context).fetchCurrentUser() }

    /** The public home aggregate (/bootstrap): its contact field. */
    fun fetchContact(context: Context): Result<JSONObject> =
        runCatching { ApiClient.LOCK.getInstance(context).fetchBootstrap() }

    /** The public home aggregate (/bootstrap): its announcements array. */
    fun fetchAnnouncements(context: Context): Result<JSONObject> =
        runCatching { ApiClient.LOCK.getInstance(context).fetchBootstrap() }
}
