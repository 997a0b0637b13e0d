package app.core

/** A release as the update manifest describes it. */
data class ReleaseInfo(
    val versionName: String,
    val versionCode: Int,
    val downloadUrl: String,
    val fileSize: Long,
    val sha256: String,
    val releaseNotes: String,
    val mandatory: Boolean,
)
