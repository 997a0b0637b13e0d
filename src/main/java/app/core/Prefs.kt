/*
 * Wraps the "mm" preferences file; get builds a new wrapper on every call, while the platform
 * returns the same SharedPreferences object for that name.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences

/** The app's settings and stored login, in the "mm" preferences file. */
class Prefs private constructor(context: Context) {
    @JvmField
    val prefs: SharedPreferences = context.getSharedPreferences("mm", Context.MODE_PRIVATE)

    @get:JvmName("isSmartRouteEnabled")
    var smartRouteEnabled: Boolean
        get() = prefs.getBoolean("smart_route", true)
        set(value) = prefs.edit().putBoolean("smart_route", value).apply()

    /** Forgets everything stored (log out). */
    fun clear() = prefs.edit().clear().apply()

    /** Forgets the login only (the panel refused the token). */
    fun clearAuth() = prefs.edit().remove("access_token").remove("token_expires").apply()

    companion object {
        @JvmStatic
        fun get(context: Context): Prefs = Prefs(context)
    }
}
