package app.core

import org.json.JSONObject

/** optString that gives "" for a missing key and for JSON null (optString would give "null"). */
fun JSONObject.optStringSafe(key: String): String = if (isNull(key)) "" else optString(key, "")
