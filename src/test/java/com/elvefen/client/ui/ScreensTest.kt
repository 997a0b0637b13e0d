/*
 * Tests the login, register and reset screens, tab switching, a forced announcement, and the
 * return to LoginActivity after an unauthorized call. The companion holds helpers that the other
 * test classes import. startPanel copies stubs/panel/panel.json, applies an edit and writes the
 * result to a temp file, whose path reaches PanelServer through the panel.data system property; it
 * then resets ApiClient onto that panel. waitFor pumps the main looper every 10 ms for up to 10
 * seconds. newUser registers a user through the API, and assertStarts waits for the next activity
 * started from a given one.
 */
package com.elvefen.client.ui

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.core.ApiClient
import app.core.FormDialog
import app.core.Prefs
import app.panel.PanelServer
import com.elvefen.client.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var panel: PanelServer

    @Before
    fun setUp() {
        panel = startPanel(null)
    }

    @After
    fun tearDown() = panel.stop()

    @Test
    fun loginShowsServerMessageThenReachesMain() {
        newUser("alice", "a@x.io", "pw1")
        // clearAuth drops the session that register stored, so the login below is what creates the
        // token.
        Prefs.get(app).clearAuth()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        type(login, R.id.etUsername, "alice")
        type(login, R.id.etPassword, "wrong")
        login.findViewById<android.view.View>(R.id.btnLogin).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast())
        // A wrong password only shows the panel's message; the login screen stays open.
        assertFalse(login.isFinishing)
        type(login, R.id.etPassword, "pw1")
        login.findViewById<android.view.View>(R.id.btnLogin).performClick()
        assertStarts(login, MainActivity::class.java)
        assertTrue(Prefs.get(app).prefs.getString("access_token", "")!!.isNotEmpty())
        assertEquals("alice", Prefs.get(app).prefs.getString("username", null))
    }

    @Test
    fun registerThroughTheScreen() {
        val reg = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        type(reg, R.id.etEmail, "b@x.io")
        reg.findViewById<android.view.View>(R.id.btnSendCode).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        type(reg, R.id.etCode, panel.lastCode("b@x.io"))
        type(reg, R.id.etUsername, "bob")
        type(reg, R.id.etPassword, "pw2")
        reg.findViewById<android.view.View>(R.id.btnRegister).performClick()
        assertStarts(reg, MainActivity::class.java)
        assertEquals("bob", Prefs.get(app).prefs.getString("username", null))
    }

    @Test
    fun resetEndsWithUsernameInLoginForm() {
        newUser("carol", "c@x.io", "old")
        Prefs.get(app).clearAuth()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<android.view.View>(R.id.tvForgot).performClick()
        val form = ShadowDialog.getLatestDialog() as FormDialog
        form.etEmail.setText("c@x.io")
        form.btnSendCode.performClick()
        // The wait needs both the issued code and a toast; after the send, the button stays
        // disabled.
        waitFor { panel.lastCode("c@x.io") != null && ShadowToast.getTextOfLatestToast() != null }
        assertFalse(form.btnSendCode.isEnabled)
        form.etCode.setText(panel.lastCode("c@x.io"))
        form.etNewPassword.setText("new")
        form.btnReset.performClick()
        // Reset closes the form and shows a confirmation dialog; its positive button puts the
        // username back into the login form.
        waitFor { ShadowDialog.getLatestDialog() !== form }
        val done = ShadowDialog.getLatestDialog() as AlertDialog
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("carol", login.findViewById<EditText>(R.id.etUsername).text.toString())
        assertEquals("carol", ApiClient.LOCK.getInstance(app).login("carol", "new").getJSONObject("user").getString("username"))
    }

    @Test
    fun unauthorizedCallReturnsToLogin() {
        newUser("dave", "d@x.io", "pw")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // The stored token is replaced with one the panel does not know, so the next call is
        // unauthorized.
        Prefs.get(app).prefs.edit().putString("access_token", "revoked").commit()
        // The call runs on its own thread and join waits for it, so the logout it triggers is
        // queued before assertStarts.
        Thread { runCatching { ApiClient.LOCK.getInstance(app).fetchCurrentUser() } }.apply { start(); join() }
        assertStarts(main, LoginActivity::class.java)
        assertTrue(Prefs.get(app).prefs.getString("access_token", null) == null)
    }

    @Test
    fun tabSwitchingShowsChosenFragmentAndHidesThePrevious() {
        newUser("erin", "e@x.io", "pw")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = main.findViewById<BottomNavigationView>(R.id.bottomNav)
        nav.selectedItemId = R.id.nav_nodes
        idle()
        assertFalse(main.nodesFragment.isHidden)
        assertTrue(main.homeFragment.isHidden)
        nav.selectedItemId = R.id.nav_profile
        idle()
        assertFalse(main.profileFragment.isHidden)
        assertTrue(main.nodesFragment.isHidden)
        assertTrue(main.currentFragment === main.profileFragment)
    }

    @Test
    fun forcedAnnouncementCannotBeCancelled() {
        panel.stop()
        // The panel is restarted with a forced announcement added to the data read by startPanel.
        panel = startPanel { it.getJSONArray("announcements").put(JSONObject().put("title", "停机").put("content", "维护").put("force_display", true)) }
        newUser("fay", "f@x.io", "pw")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The safe cast keeps polling until an AlertDialog is actually showing.
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertFalse(shadowOf(dialog).isCancelable)
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside)
    }

    private fun newUser(name: String, email: String, password: String) {
        val api = ApiClient.LOCK.getInstance(app)
        api.requestJson("POST", "/auth/send-code", JSONObject().put("email", email).put("purpose", "register"), false)
        api.register(email, panel.lastCode(email), name, password)
    }

    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    private fun assertStarts(from: Activity, target: Class<*>) {
        var started: android.content.Intent? = null
        waitFor { started = shadowOf(from).nextStartedActivity; started != null }
        assertEquals(target.name, started!!.component!!.className)
    }

    companion object {
        /** A panel stand-in on a free port, with its data edited by [edit]; ApiClient points at it. */
        fun startPanel(edit: ((JSONObject) -> Unit)?): PanelServer {
            val data = JSONObject(File("stubs/panel/panel.json").readText())
            edit?.invoke(data)
            // The edited data goes to a temp file so the checked-in panel.json is never changed;
            // deleteOnExit removes it when the JVM exits.
            val file = File.createTempFile("panel", ".json").apply { deleteOnExit(); writeText(data.toString()) }
            System.setProperty("panel.data", file.path)
            val panel = PanelServer.start()
            // Dropping the singleton makes the getInstance below build a client for this panel.
            ApiClient.instance = null
            ApiClient.LOCK.getInstance(RuntimeEnvironment.getApplication()).baseUrl = panel.url()
            return panel
        }

        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        /** Runs the main looper until [done] holds (the panel calls run on IO threads). */
        fun waitFor(what: String = "", done: () -> Boolean) {
            // Ten-second deadline. On timeout, check throws IllegalStateException naming what.
            val end = System.currentTimeMillis() + 10_000
            while (true) {
                idle()
                if (done()) return
                check(System.currentTimeMillis() < end) { "timed out: $what" }
                Thread.sleep(10)
            }
        }
    }
}
