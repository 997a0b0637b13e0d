/*
 * Fetches the signed-in user's JSON from the shared ApiClient and wraps any thrown error in a
 * Result.
 */
package app.core

import org.json.JSONObject

/** The signed-in user from the panel (`/me`): tier, expiry, username, email, device. */
object AccountFetch {
    fun load(host: AccountHost): Result<JSONObject> =
        runCatching { ApiClient.LOCK.getInstance(host.requireContext()).fetchCurrentUser() }
}
