/*
 * Fetches the current user through ApiClient and turns any thrown failure into null, including
 * requireContext failing on a detached host.
 */
package app.core

import org.json.JSONObject

/** The user's traffic quota (`unlimited`, `quota_bytes`, `remain_bytes` of `/me`); null on failure. */
object TrafficFetch {
    fun load(host: AccountHost): JSONObject? =
        runCatching { ApiClient.LOCK.getInstance(host.requireContext()).fetchCurrentUser() }.getOrNull()
}
