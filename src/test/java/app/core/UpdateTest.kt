/*
 * Tests UpdateManager's release check, banner, update dialog and APK download against a
 * PanelServer whose release record each test edits through startPanel. panelWithRelease sets the
 * version code, name and mandatory flag, then registers a user so MainActivity's check runs logged
 * in. cachedRelease, dialog and UpdateEvents.releases are shared state that outlives a test, so
 * tearDown clears all three and stops the panel. The download test uses a DownloadHost built from
 * bare views and checks the update-<code>.apk and .part files in cacheDir.
 */
package app.core

import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.panel.PanelServer
import com.elvefen.client.R
import com.elvefen.client.ui.LoginActivity
import com.elvefen.client.ui.MainActivity
import com.elvefen.client.ui.ScreensTest.Companion.idle
import com.elvefen.client.ui.ScreensTest.Companion.startPanel
import com.elvefen.client.ui.ScreensTest.Companion.waitFor
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private val app = RuntimeEnvironment.getApplication()
    private var panel: PanelServer? = null

    @After
    fun tearDown() {
        panel?.stop()
        UpdateManager.cachedRelease = null
        UpdateManager.dialog = null
        UpdateEvents.releases.value = null
    }

    /** A panel whose release has [code], logged in as a new user. */
    private fun panelWithRelease(code: Int, mandatory: Boolean = false): PanelServer {
        // version_name becomes 9.<code>, so code 64 appears in the banner as 9.64.
        val p = startPanel { it.getJSONObject("release").put("version_code", code).put("version_name", "9.$code").put("mandatory", mandatory) }
        panel = p
        val api = ApiClient.LOCK.getInstance(app)
        api.requestJson("POST", "/auth/send-code", JSONObject().put("email", "u@x.io").put("purpose", "register"), false)
        api.register("u@x.io", p.lastCode("u@x.io"), "u", "pw")
        return p
    }

    @Test
    fun newerReleaseShowsBannerAndDialogOnClick() {
        panelWithRelease(64)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val banner = main.findViewById<View>(R.id.updateBanner)
        waitFor { banner.visibility == View.VISIBLE }
        assertTrue(main.findViewById<TextView>(R.id.tvUpdateText).text.contains("9.64"))
        // MainActivity may open the dialog by itself. Dismissing it first, and idling once through
        // waitFor { true }, makes the dialog read after the banner click the one that click
        // opened.
        UpdateManager.dialog?.dismiss()
        waitFor { true }
        banner.performClick()
        val dialog = UpdateManager.dialog!!
        assertTrue(dialog.isShowing)
        assertTrue(shadowOf(dialog).isCancelable)
    }

    @Test
    fun releaseAtOrBelow63ShowsNothing() {
        // With code 63 there is no banner and no dialog even once the release is cached, while
        // code 64 showed both.
        panelWithRelease(63)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { UpdateManager.cachedRelease != null }
        waitFor { true }
        assertEquals(View.GONE, main.findViewById<View>(R.id.updateBanner).visibility)
        assertNull(UpdateManager.dialog)
    }

    @Test
    fun ignoredVersionIsSkippedByPassiveChecksOnly() {
        panelWithRelease(70)
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // With false the check is passive. The neutral button stores 70 as ignored_version, after
        // which a passive check returns null while a check with true still returns the release.
        val release = runBlocking { UpdateManager.checkForUpdate(app, false) }!!
        UpdateManager.showUpdateDialog(activity, release, true)
        UpdateManager.dialog!!.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        idle()
        assertEquals(70, Prefs.get(app).prefs.getInt("ignored_version", 0))
        assertNull(runBlocking { UpdateManager.checkForUpdate(app, false) })
        assertEquals(70, runBlocking { UpdateManager.checkForUpdate(app, true) }!!.versionCode)
    }

    @Test
    fun profileCheckShowsMandatoryReleaseThatCannotBeCancelled() {
        panelWithRelease(80, mandatory = true)
        // The mandatory release is marked ignored on purpose: the profile check shows it anyway,
        // cannot be cancelled and has no ignore button.
        Prefs.get(app).prefs.edit().putInt("ignored_version", 80).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        UpdateManager.dialog?.dismiss()
        runBlocking { CheckUpdateAction(main.profileFragment, null).run() }
        val dialog = UpdateManager.dialog!!
        assertTrue(dialog.isShowing)
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).visibility)
    }

    @Test
    fun downloadApkVerifiesHashAndResumesWithRange() {
        // The panel stand-in serves the package and honours Range.
        val p = startPanel(null)
        panel = p
        val bytes = "placeholder update package".toByteArray()
        val url = p.url() + "/app/download"
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The expected hash is the lowercase hex SHA-256 of the served bytes.
        val sha = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
        val host = UpdateManager.DownloadHost(activity, AlertDialog.Builder(activity).create(),
            Triple(LinearLayout(activity), ProgressBar(activity), TextView(activity)))
        // Each call uses its own version code, so each download has its own update-<code> files.
        fun release(code: Int, hash: String) = ReleaseInfo("9", code, url, bytes.size.toLong(), hash, "", false)

        assertArrayEquals(bytes, UpdateManager.downloadApk(activity, release(1, sha), host).readBytes())
        // A fresh download sends no Range header.
        assertNull(p.lastRange())

        // When the hash differs from the digest of the download, it fails and neither the .part
        // nor the final file remains.
        assertTrue(runCatching { UpdateManager.downloadApk(activity, release(2, "0".repeat(64)), host) }.isFailure)
        assertFalse(File(activity.cacheDir, "update-2.apk.part").exists())
        assertFalse(File(activity.cacheDir, "update-2.apk").exists())

        // An empty hash is refused as well and leaves no final file.
        assertTrue(runCatching { UpdateManager.downloadApk(activity, release(3, ""), host) }.isFailure)
        assertFalse(File(activity.cacheDir, "update-3.apk").exists())

        // A .part file already holding the first 10 bytes makes downloadApk resume. It asks for
        // bytes=10-, and the joined file equals the full bytes.
        File(activity.cacheDir, "update-4.apk.part").writeBytes(bytes.copyOf(10))
        assertArrayEquals(bytes, UpdateManager.downloadApk(activity, release(4, sha), host).readBytes())
        assertEquals("bytes=10-", p.lastRange())
    }
}
