/*
 * Drives the profile screen through Robolectric against a local PanelServer, checking the account
 * card, the info dialogs, password change, card-key activation and logout. Before each test, setUp
 * starts a fresh panel and drops the ApiClient singleton so the next getInstance points at that
 * panel. It then registers amy and attaches AccountHost to a bare AppCompatActivity. Panel calls
 * finish off the main thread, so every check goes through waitFor, which idles the main looper
 * until the screen or toast reaches the expected state. The click helper returns the dialog a
 * button opens, and fields collects that dialog's inputs in layout order for typing.
 */
package app.core

import com.elvefen.client.ui.ScreensTest.Companion.waitFor
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.panel.PanelServer
import com.elvefen.client.R
import com.elvefen.client.ui.LoginActivity
import com.elvefen.client.ui.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The profile tab against the panel stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private lateinit var panel: PanelServer
    private lateinit var activity: AppCompatActivity
    private lateinit var host: AccountHost

    @Before
    fun setUp() {
        panel = PanelServer.start()
        // Clearing the singleton makes the getInstance below build a new client, so a baseUrl left
        // by an earlier test's panel cannot carry over.
        ApiClient.instance = null
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val api = ApiClient.LOCK.getInstance(activity)
        api.baseUrl = panel.url()
        // Registration needs a code first, and lastCode reads the code the panel issued for that
        // email. Register also leaves an access_token in Prefs, which the logout tests read back.
        api.requestJson("POST", "/auth/send-code", JSONObject().put("email", "amy@example.com").put("purpose", "register"), false)
        api.register("amy@example.com", panel.lastCode("amy@example.com"), "amy", "secret1")
        host = AccountHost()
        // commitNow attaches the fragment synchronously, so its views exist before the first
        // findViewById in a test.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
    }

    @After
    fun tearDown() = panel.stop()

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * The dialog showing before the click is remembered so the wait only ends on a different
     * dialog that is showing. A click that opens nothing times out instead of returning the old
     * dialog.
     */
    private fun click(id: Int): AlertDialog {
        val before = ShadowDialog.getLatestDialog()
        activity.findViewById<View>(id).performClick()
        waitFor { ShadowDialog.getLatestDialog().let { it != null && it !== before && it.isShowing } }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * Depth-first walk of the view tree, so EditTexts come out in layout order; changePassword
     * relies on that order being old, new, confirm.
     */
    private fun fields(v: View): List<EditText> =
        if (v is EditText) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { fields(v.getChildAt(it)) } else emptyList()

    /**
     * Reads the standard message view; a dialog without one fails here with a
     * NullPointerException.
     */
    private fun message(dialog: AlertDialog) = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun accountCardFollowsTheTierOnEachVisitOfTheTab() {
        // A full MainActivity is built here instead of using the setUp host, so the tab's own
        // reload on selection is what gets exercised.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = main.findViewById<BottomNavigationView>(R.id.bottomNav)
        fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
        // Passing through home first makes each call a real change of the selected item, which is
        // what counts as a visit here.
        fun visit() {
            nav.selectedItemId = R.id.nav_home
            nav.selectedItemId = R.id.nav_profile
        }
        visit()
        waitFor { text(R.id.trafficText).isNotEmpty() && text(R.id.usernameText).isNotEmpty() }
        // The free tier shows the free label, no expiry, 10.00 GB of remaining traffic and a
        // visible upgrade button.
        assertEquals("amy　（免费用户）", text(R.id.usernameText))
        assertEquals("免费线路（无到期时间）", text(R.id.expireText))
        assertEquals("剩余流量：10.00 GB", text(R.id.trafficText))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.upgradeButton).visibility)
        assertTrue(text(R.id.deviceText).startsWith("amy@example.com · "))

        // setPaid and expire only change amy's record on the panel; the card changes on the next
        // visit, which is why each wait keys on the new suffix.
        panel.setPaid("amy", true)
        visit()
        waitFor { text(R.id.usernameText).endsWith("（付费会员）") }
        // The paid card shows the first 10 characters of the stat_expire value that the refresh
        // stored in Prefs.
        val expire = Prefs.get(main).prefs.getString("stat_expire", "")!!
        assertEquals(expire.take(10), text(R.id.expireText))
        assertEquals(View.GONE, main.findViewById<View>(R.id.upgradeButton).visibility)

        panel.expire("amy")
        visit()
        waitFor { text(R.id.usernameText).endsWith("（会员已到期）") }
        assertEquals("已到期 · 可继续使用免费线路", text(R.id.expireText))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.upgradeButton).visibility)
    }

    @Test
    fun disclaimerAnnouncementsAndContactDialogs() {
        // Each button opens an AlertDialog whose message comes either from a string resource or
        // from the panel's data.
        assertEquals(activity.getString(R.string.disclaimer), message(click(R.id.btnDisclaimer)))
        assertEquals("【欢迎使用】\n这是本地面板替身的公告。", message(click(R.id.btnAnnouncements)))
        assertEquals("Telegram: @panel_admin", message(click(R.id.btnContact)))
    }

    /**
     * Fills old, new and confirm in that order. Toasts are reset so the wait ends on the toast
     * produced by this submission.
     */
    private fun changePassword(old: String, new: String, confirm: String) {
        val dialog = click(R.id.btnChangePassword)
        val form = fields(dialog.window!!.decorView)
        listOf(old, new, confirm).forEachIndexed { i, s -> form[i].setText(s) }
        ShadowToast.reset()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { ShadowToast.getLatestToast() != null }
    }

    @Test
    fun changePasswordGoesThroughThePanel() {
        // A mismatched confirm and an empty new password are each refused with a toast. Only the
        // third call changes the password, which is proven by logging in with the new one while
        // the old one fails.
        changePassword("secret1", "secret2", "secret3")
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast())
        changePassword("secret1", "", "")
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast())
        changePassword("secret1", "secret2", "secret2")
        assertEquals("密码已修改", ShadowToast.getTextOfLatestToast())
        val api = ApiClient.LOCK.getInstance(activity)
        assertEquals("amy", api.login("amy", "secret2").getJSONObject("user").getString("username"))
        assertTrue(runCatching { api.login("amy", "secret1") }.isFailure)
    }

    @Test
    fun accountInfoDialogShowsTheStoredAccount() {
        // The unpaid refresh of the tab's first view lands first, so it can't overwrite the paid one.
        waitFor { text(R.id.usernameText).endsWith("（免费用户）") }
        panel.setPaid("amy", true)
        // refreshProfile is called directly to pick up the paid state without a tab visit.
        host.refreshProfile()
        waitFor { text(R.id.usernameText).endsWith("（付费会员）") }
        val shown = message(click(R.id.btnAccountInfo))
        val expire = Prefs.get(activity).prefs.getString("stat_expire", "")
        // The info dialog puts the username, the full stored stat_expire and the AppHelpers device
        // id on separate lines.
        assertEquals("用户名：amy\n会员到期：$expire\n设备标识：" + AppHelpers.getDeviceId(activity), shown)
    }

    @Test
    fun cardKeyActivationIsRefused() {
        val dialog = click(R.id.btnActivate)
        // single() also asserts that the activate dialog has exactly one input.
        fields(dialog.window!!.decorView).single().setText("MM0000000000000000")
        ShadowToast.reset()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { ShadowToast.getLatestToast() != null }
        assertEquals("激活失败：卡密无效或已被使用", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun logoutRevokesTheSessionAndOpensLogin() {
        // The token is captured before logout so the panel can be asked afterwards whether it
        // still accepts it.
        val token = Prefs.get(activity).prefs.getString("access_token", null)!!
        val dialog = click(R.id.btnLogout)
        assertEquals("确定退出登录？", message(dialog))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { activity.isFinishing }
        assertNull(Prefs.get(activity).prefs.getString("access_token", null))
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // A direct /me request with the old bearer token returns 401. This shows logout revoked
        // the session on the panel as well as clearing Prefs.
        val me = URL(panel.url() + "/me").openConnection() as HttpURLConnection
        me.setRequestProperty("Authorization", "Bearer $token")
        assertEquals(401, me.responseCode)
    }

    @Test
    fun logoutGoesOnWhenThePanelCantBeReached() {
        // With the panel stopped the revoke request cannot succeed, yet logout still clears the
        // token and starts LoginActivity.
        panel.stop()
        click(R.id.btnLogout).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { activity.isFinishing }
        assertNull(Prefs.get(activity).prefs.getString("access_token", null))
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
