/*
 * Checks a remote release manifest, prompts the user and downloads and verifies the new APK.
 * fetchRelease pulls and parses the manifest through a 60-second in-memory cache. checkForUpdate
 * filters the result and publishes it to UpdateEvents.releases, which HomeFragment collects to
 * call showUpdateDialog. Choosing to update opens a progress dialog and starts a background
 * thread. Given a DownloadHost, downloadApk resumes a partial file with HTTP Range requests,
 * retries up to three times and accepts the file only when its SHA-256 matches the manifest.
 * Shared state lives in volatile fields of this singleton, so writes made in coroutines are seen
 * on other threads.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageInfo
import android.graphics.Color
import android.os.Build
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import org.json.JSONObject

object UpdateManager {
    /**
     * One shared client for all requests. The 180-second read timeout bounds each socket read, not
     * the whole download, so large APKs on slow links can still finish.
     */
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(180, TimeUnit.SECONDS)
        .build()

    /** 最近一次拉取的时间与结果。 */
    @Volatile
    var cachedRelease: Pair<Long, ReleaseInfo?>? = null

    /**
     * The update prompt currently held. showUpdateDialog uses it to refuse a second prompt while
     * one is showing, and the prompt's dismiss listener clears it.
     */
    @Volatile
    var dialog: AlertDialog? = null

    /** 强制更新命中时暂存。 */
    @Volatile
    var pendingRelease: ReleaseInfo? = null

    /**
     * Set to true by showDownloadProgress just before the progress dialog is shown.
     */
    @Volatile
    var downloading = false

    /**
     * Bundles what a download needs to report progress: the activity whose UI thread receives
     * updates, the progress dialog, and the layout, bar and status text. Of these, downloadApk
     * drives the bar and the text.
     */
    data class DownloadHost(
        val activity: Activity,
        val dialog: DialogInterface,
        val views: Triple<LinearLayout, ProgressBar, TextView>
    )

    // ---- 对外入口 ----------------------------------------------------------

    /**
     * 检查远端版本：强更 → 记入 [pendingRelease] 并返回；
     * 非 forceCheckNeeded 时跳过已忽略的版本。
     *
     * 返回 null 表示没有可用的新版本。
     * */
    suspend fun checkForUpdate(context: Context, forceCheckNeeded: Boolean): ReleaseInfo? {
        /**
         * Served from cachedRelease when a non-forced call comes within 60 seconds of the last
         * fetch.
         */
        val release = fetchRelease(context, forceCheckNeeded)
        if (release == null) {
            return null
        }
        // 版本号不高于 63 时视为无更新
        if (release.versionCode <= 63) {
            // Version codes at or below 63 also clear any mandatory release saved by an earlier
            // check.
            pendingRelease = null
            return null
        }
        /**
         * Checked before the ignored-version test, so a mandatory release is returned and
         * published even if the user once ignored that version code.
         */
        if (release.mandatory) {
            pendingRelease = release
            UpdateEvents.releases.value = release
            return release
        }
        /**
         * Forced checks bypass the ignore list, so a user-initiated check still reports an ignored
         * version. The default of 0 never matches, because parseRelease rejects codes below 1.
         */
        if (!forceCheckNeeded) {
            val ignoredCode =
                Prefs.get(context).prefs
                    .getInt("ignored_version", 0)
            if (release.versionCode == ignoredCode) return null
        }
        UpdateEvents.releases.value = release
        return release
    }

    /** 显式检查，有更新时弹窗。 */
    suspend fun checkAndShow(activity: androidx.fragment.app.FragmentActivity) {
        // checkForUpdate also publishes to UpdateEvents, so HomeFragment may try to show the same
        // release. The isShowing guard in showUpdateDialog keeps only one prompt up, and this path
        // passes allowIgnore false.
        val release = checkForUpdate(activity, forceCheckNeeded = true)
        activity.runOnUiThread { if (release != null) showUpdateDialog(activity, release, false) }
    }

    // ---- 拉取 manifest -----------------------------------------------------

    suspend fun fetchRelease(
        context: Context,
        forceCheckNeeded: Boolean
    ): ReleaseInfo? {
        // The timestamp is taken before the network call, so the 60-second window starts at
        // request time.
        val now = System.currentTimeMillis()
        // Failed or invalid fetches are cached as null too. Within a minute, a non-forced call
        // then returns null without retrying.
        cachedRelease?.let { cached ->
            if (!forceCheckNeeded && now - cached.first < 60_000) return cached.second
        }
        // The manifest request runs on the IO dispatcher, and a null result flows through
        // parseRelease to null.
        val json = withContext<JSONObject?>(Dispatchers.IO) {
            HttpUtils.fetchReleaseManifest(context)
        }
        val release = parseRelease(json)
        cachedRelease = Pair(now, release)
        return release
    }

    /**
     * Missing keys fall back to org.json defaults: empty strings, size 0 and non-mandatory. An
     * empty sha256 later makes downloadApk refuse to download.
     */
    private fun parseRelease(json: JSONObject?): ReleaseInfo? {
        if (json == null) return null
        val code = json.optInt("version_code", 0)
        // A missing, zero or negative version_code means there is no usable release.
        if (code <= 0) return null
        return ReleaseInfo(
            versionName = json.optString("version_name"),
            versionCode = code,
            downloadUrl = json.optString("download_url"),
            fileSize = json.optLong("file_size", 0),
            sha256 = json.optString("sha256"),
            releaseNotes = json.optString("release_notes"),
            mandatory = json.optBoolean("mandatory", false)
        )
    }

    // ---- 弹窗 --------------------------------------------------------------

    fun showUpdateDialog(activity: Activity, release: ReleaseInfo, allowIgnore: Boolean) {
        // Sizes use decimal megabytes: 25,300,000 bytes gives "，约 25.3 MB", and an unknown size of
        // 0 leaves the suffix out.
        val sizeText =
            if (release.fileSize > 0) "，约 " + String.format("%.1f MB", release.fileSize / 1_000_000.0) else ""
        val defaultNotes = "本次更新包含体验优化"
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("发现新版本 " + release.versionName)
        val message =
            (if (!release.releaseNotes.isBlank()) release.releaseNotes else defaultNotes) + "\n\n安装包" + sizeText
        builder.setMessage(message)
        // A mandatory prompt cannot be dismissed by the back button or an outside touch. Its only
        // choices are updating or finishing the activity.
        builder.setCancelable(!release.mandatory)
        builder.setPositiveButton("立即更新") { _, _ -> showDownloadProgress(activity, release) }
        if (release.mandatory) {
            // Replaces the message set above with the same text plus the notice that the current
            // version is too old.
            builder.setMessage(
                (if (!release.releaseNotes.isBlank()) release.releaseNotes else defaultNotes) + "\n\n安装包" + sizeText + "\n\n当前版本过低，需要更新后才能继续使用。"
            )
            builder.setNegativeButton("退出应用") { _, _ -> activity.finish() }
        } else {
            // A null listener makes this button simply dismiss the dialog.
            builder.setNegativeButton("稍后再说", null as DialogInterface.OnClickListener?)
            // Storing the code makes later non-forced checks skip exactly this version until a
            // different code arrives.
            if (allowIgnore) builder.setNeutralButton("忽略此版本") { _, _ ->
                Prefs.get(activity).prefs.edit()
                    .putInt("ignored_version", release.versionCode).apply()
            }
        }
        // The built dialog is discarded while another prompt is still visible, so repeated events
        // don't stack dialogs.
        if (dialog?.isShowing == true) return
        val alert = builder.create()
        // The identity check keeps a newer dialog's reference when an older dialog is dismissed
        // later.
        alert.setOnDismissListener { if (dialog === alert) dialog = null }
        dialog = alert
        alert.show()
    }

    // ---- 下载 + 校验 -------------------------------------------------------

    fun showDownloadProgress(activity: Activity, release: ReleaseInfo) {
        // Padding and margin are given in dp and converted to pixels. At density 2.0, the 24 dp
        // sides become 48 px.
        val density = activity.resources.displayMetrics.density
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(
                (24 * density).toInt(),
                (18 * density).toInt(),
                (24 * density).toInt(),
                (6 * density).toInt()
            )
        }
        val status = TextView(activity).apply {
            textSize = 13f
            setTextColor(Color.parseColor("#B9C2D6"))
            text = if (release.fileSize > 0) "开始下载 " + formatSize(release.fileSize) else "开始下载"
        }
        // Starts indeterminate on a 0–100 scale. downloadApk switches it to determinate once a
        // percentage is known.
        val progressBar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply {
            max = 100
            isIndeterminate = true
        }
        content.addView(status)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the bar spans the dialog's width.
        content.addView(
            progressBar,
            LinearLayout.LayoutParams(-1, -2).apply { topMargin = (14 * density).toInt() })

        val views = Triple(content, progressBar, status)
        val builder = AlertDialog.Builder(activity).apply {
            setTitle("正在下载 " + release.versionName)
            setView(content)
            setCancelable(false)
            // Only non-mandatory releases get a cancel button, and its null listener only
            // dismisses the dialog.
            if (!release.mandatory) {
                setNegativeButton("取消", null as DialogInterface.OnClickListener?)
            }
        }
        val alert = builder.create()
        downloading = true
        alert.show()
        Thread(DownloadThreadTask(activity, release, views, alert)).start()
    }

    /**
     * Blocking: it returns a verified APK in the cache directory or throws the last error after
     * three attempts, so it must not run on the UI thread.
     */
    fun downloadApk(activity: Activity, release: ReleaseInfo, host: DownloadHost): File {
        // Files are named by version code, so a partial download survives restarts and is resumed
        // only for the same release.
        val targetFile = File(activity.cacheDir, "update-" + release.versionCode + ".apk")
        val partFile = File(activity.cacheDir, "update-" + release.versionCode + ".apk.part")

        // 缓存命中校验（SHA-256）
        if (targetFile.exists()) {
            // A cached APK is reused only if its hash matches. Otherwise it is deleted and
            // downloaded again.
            val sha256 = release.sha256
            if (sha256.isNotEmpty() && sha256Of(targetFile).equals(sha256, ignoreCase = true))
                return targetFile
            targetFile.delete()
        }

        // Without an expected hash nothing can be verified, so no download is attempted.
        if (release.sha256.isEmpty()) {
            throw IllegalStateException("下载失败：缺少 SHA-256 校验值")
        }

        var lastError: Throwable? = null
        // Each attempt continues from whatever partFile holds. Errors are kept, and only the last
        // one is thrown.
        for (attempt in 1..3) {
            try {
                // A part file larger than the announced size cannot be a prefix of the APK, so it
                // is discarded before resuming.
                if (release.fileSize > 0 && partFile.exists() && partFile.length() > release.fileSize) {
                    partFile.delete()
                }
                var existed = if (partFile.exists()) partFile.length() else 0L
                val requestBuilder = Request.Builder().url(release.downloadUrl)
                // 已有部分文件时按 Range 续传
                if (existed > 0) requestBuilder.addHeader("Range", "bytes=" + existed + "-")
                // execute blocks this thread. With existed at 4,000,000, the request asks for
                // "bytes=4000000-".
                val response = httpClient.newCall(requestBuilder.build()).execute()
                response.use { resp ->
                    val code = resp.code
                    // Any non-2xx status, including 416 for an unsatisfiable range, fails this
                    // attempt.
                    if (code !in 200..299) throw IllegalStateException("下载失败：HTTP " + code)
                    val body = resp.body
                        ?: throw IllegalStateException("下载失败：响应为空")
                    // A plain 200 in reply to a Range request means the server sent the whole
                    // file. The counter is reset and the old part deleted, so writing starts from
                    // the beginning.
                    val resume = existed > 0 && code == 206
                    if (!resume) existed = 0L
                    if (!resume && partFile.exists()) partFile.delete()
                    // Without a manifest size, the total is the resumed bytes plus the body
                    // length. If the length is unknown (-1) and nothing was resumed, the total is
                    // negative and progress stays indeterminate.
                    val totalLength =
                        if (release.fileSize > 0) release.fileSize else existed + body.contentLength()
                    // The part file is opened in append mode only when resuming; otherwise it is
                    // written fresh.
                    body.byteStream().use { input ->
                        FileOutputStream(partFile, resume).use { output ->
                            val buffer = ByteArray(64 * 1024)
                            while (true) {
                                val n = input.read(buffer)
                                if (n <= 0) break
                                output.write(buffer, 0, n)
                                existed += n.toLong()
                                // Integer percent of the whole file: 5,000,000 of 10,000,000 bytes
                                // gives 50, and -1 marks an unknown total.
                                val pct =
                                    if (totalLength > 0) (100 * existed / totalLength).toInt() else -1
                                // Copies the counter into a val, so the posted UI update shows
                                // this chunk's value and not a later one.
                                val done = existed
                                val views = host.views
                                // Each chunk of up to 64 KB posts one UI update.
                                host.activity.runOnUiThread {
                                    val progressText =
                                        if (totalLength > 0) formatSize(done) + " / " + formatSize(
                                            totalLength
                                        ) else formatSize(done)
                                    views.second.isIndeterminate = pct < 0
                                    views.second.progress = pct
                                    views.third.text = progressText
                                }
                            }
                        }
                    }
                }
                // A short file is kept, so the next attempt resumes it with a Range request.
                if (release.fileSize > 0 && partFile.length() != release.fileSize) {
                    throw IllegalStateException("下载不完整（" + partFile.length() + "/" + release.fileSize + " 字节）")
                }
                val sha256 = release.sha256
                // A mismatched file is deleted, so the next attempt downloads from byte 0.
                if (!sha256Of(partFile).equals(sha256, ignoreCase = true)) {
                    partFile.delete()
                    throw IllegalStateException("安装包校验失败（SHA-256 不匹配），已删除")
                }
                if (targetFile.exists()) targetFile.delete()
                // If the rename fails, the bytes are copied and the part file removed, leaving
                // only the final name.
                if (!partFile.renameTo(targetFile)) {
                    partFile.copyTo(targetFile)
                    partFile.delete()
                }
                return targetFile
            } catch (t: Throwable) {
                lastError = t
            }
        }
        throw lastError ?: IllegalStateException("下载失败")
    }

    // ---- 工具 --------------------------------------------------------------

    fun sha256Of(file: File): String {
        // Streams the file in 8 KB blocks and returns 64 lowercase hex digits, which downloadApk
        // compares case-insensitively.
        val digest = MessageDigest.getInstance("SHA-256")
        FileInputStream(file).use { input ->
            val buffer = ByteArray(8 * 1024)
            while (true) {
                val n = input.read(buffer)
                if (n <= 0) break
                digest.update(buffer, 0, n)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /**
     * Returns the raw bytes of each signing certificate, or an empty list when the package info
     * carries none.
     */
    fun getSignatures(info: PackageInfo): List<ByteArray> {
        var result: List<ByteArray> = emptyList()
        // API 28 and later read the current signers from signingInfo. Older releases use the
        // legacy signatures array.
        if (Build.VERSION.SDK_INT >= 28) {
            val signingInfo = info.signingInfo
            val signers = signingInfo?.apkContentsSigners
            result = if (signers == null) result else ArrayList<ByteArray>(signers.size).also {
                for (i in signers.indices) it.add(signers[i].toByteArray())
            }
        } else {
            val legacy = info.signatures
            result = if (legacy == null) result else ArrayList<ByteArray>(legacy.size).also {
                for (i in legacy.indices) it.add(legacy[i].toByteArray())
            }
        }
        return result
    }

    /**
     * Uses the same decimal-megabyte scale as the update prompt, so 1,500,000 bytes gives "1.5
     * MB".
     */
    fun formatSize(bytes: Long): String = String.format("%.1f MB", bytes / 1_000_000.0)
}
