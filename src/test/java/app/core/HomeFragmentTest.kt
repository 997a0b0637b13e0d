/*
 * Starts MainActivity under Robolectric against a fresh PanelServer with user u1 registered, so
 * the stored token keeps the app past login, and drives the home fragment through its binding. VPN
 * state is pushed by calling VpnState directly. Services are observed as started-service intents,
 * and toasts and dialogs are read through Robolectric shadows. Tests idle the main looper, or
 * advance it by fixed times, so posted work and periodic refreshes run; waitFor covers work that
 * finishes on other threads.
 */
package app.core

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.widget.doAfterTextChanged
import app.panel.PanelServer
import com.elvefen.client.R
import com.elvefen.client.ui.LoginActivity
import com.elvefen.client.ui.MainActivity
import com.elvefen.client.ui.ScreensTest.Companion.waitFor
import com.elvefen.client.vpn.VlessVpnService
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowVpnService
import java.util.concurrent.TimeUnit

/** The home screen's jobs through MainActivity, against the panel stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private lateinit var panel: PanelServer
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val api get() = ApiClient.LOCK.getInstance(app)

    @Before
    fun setUp() {
        panel = PanelServer.start()
        ApiClient.instance = null
        api.baseUrl = panel.url()
        VpnState.onConnected()
        VpnState.onStopped(null) // from connected: an earlier test's error doesn't stay
        ShadowVpnService.setPrepareResult(null) // VPN permission granted
        api.requestJson("POST", "/auth/send-code", JSONObject().put("email", "u1@example.org").put("purpose", "register"), false)
        // Registering stores the token that lets MainActivity start without passing through login.
        api.register("u1@example.org", panel.lastCode("u1@example.org"), "u1", "secret123")
    }

    @After
    fun tearDown() {
        panel.stop()
        // AppCompat's night mode is process-wide, so the night test's setting is reset for the
        // tests after it.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    private fun startHome(): HomeBinding {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // The binding is read straight from the fragment the activity created.
        return activity.homeFragment._binding!!
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Robolectric removes each intent it returns, so repeated calls walk the started services in
     * order.
     */
    private fun nextService() = shadowOf(app).nextStartedService

    /**
     * Takes the next started intent, polling until one exists, and fails unless its action
     * matches; an intent with another action is consumed and fails the test.
     */
    private fun waitForService(action: String) = run {
        var intent = nextService()
        waitFor(action) { intent = intent ?: nextService(); intent != null }
        assertEquals(action, intent!!.action)
        intent!!
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun message(dialog: AlertDialog) = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * Depth-first search for the first EditText, used to reach the input inside the activation
     * dialog.
     */
    private fun editTextIn(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { editTextIn(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun connectStartsTheServiceWithThePanelSession() {
        startHome().btnToggle.performClick()
        val intent = waitForService("com.elvefen.client.START")
        val outbounds = JSONObject(intent.getStringExtra("config")!!).getJSONArray("outbounds")
        // The config carried in the intent must hold an outbound tagged proxy.
        assertTrue((0 until outbounds.length()).any { outbounds.getJSONObject(it).optString("tag") == "proxy" })
        assertTrue(intent.getStringExtra("session_token")!!.isNotEmpty())
        assertEquals("免费 A", intent.getStringExtra("node_name"))
        assertArrayEquals(longArrayOf(1L, 2L), intent.getLongArrayExtra("candidates"))
    }

    @Test
    fun panelRefusalShowsItsToastAndStartsNothing() {
        // With node 3 stored as the choice, the click must end in the panel's refusal text as a
        // toast and no service intent.
        Prefs.get(app).prefs.edit().putLong("node_id", 3L).apply()
        startHome().btnToggle.performClick()
        waitFor("toast") { toast() == "该线路仅限付费会员" }
        assertNull(nextService())
    }

    @Test
    fun disconnectWhileConnectedStopsTheService() {
        val b = startHome()
        // Marked connected directly, so the next click on the toggle means disconnect.
        VpnState.onConnected()
        idle()
        b.btnToggle.performClick()
        waitForService("com.elvefen.client.STOP")
    }

    @Test
    fun statusLineButtonDotSpeedsTotalsAndDuration() {
        val b = startHome()
        val offMain = mutableListOf<String>()
        // Records the thread of any duration update made off the main looper; the list must still
        // be empty at the end.
        b.tvDuration.doAfterTextChanged { if (Looper.myLooper() != Looper.getMainLooper()) offMain += Thread.currentThread().name }
        VpnState.onConnecting("节点")
        idle()
        assertEquals("正在连接…", b.tvStatus.text.toString())
        assertFalse(b.btnToggle.isEnabled)
        // Tint constants are compared as ARGB ints through toInt().
        assertEquals(0xFFF2B544.toInt(), b.dotStatus.backgroundTintList!!.defaultColor)
        VpnState.onConnected()
        VpnState.latencyState.value = 42L
        VpnState.sessionDownloadState.value = 1536L
        VpnState.uploadSpeedState.value = 2048L
        // Worked values with a divisor of 1024: 2048 B/s shows as 2.00 KB/s, and 1536 B as 1.50
        // KB.
        idle()
        assertEquals("已连接 · 42ms", b.tvStatus.text.toString())
        assertEquals("断开", b.btnToggle.text.toString())
        assertEquals(0xFF2FBF71.toInt(), b.dotStatus.backgroundTintList!!.defaultColor)
        assertEquals("2.00 KB/s", b.tvUpload.text.toString())
        assertEquals("累计 1.50 KB", b.tvDownloadTotal.text.toString())
        // The duration counts real time, so the test sleeps 2.1 s and then advances the looper 1 s
        // to let the display tick to 00:00:02.
        Thread.sleep(2100)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals("00:00:02", b.tvDuration.text.toString())
        VpnState.onError("握手失败")
        idle()
        assertEquals("连接失败", b.tvStatus.text.toString())
        assertEquals("握手失败", toast())
        VpnState.onConnected()
        // Stopping from connected, as in setUp, returns the line to the idle text and resets the
        // duration to zero.
        VpnState.onStopped(null)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals("未连接", b.tvStatus.text.toString())
        assertEquals("00:00:00", b.tvDuration.text.toString())
        assertEquals(emptyList<String>(), offMain)
    }

    @Test
    fun statsFillTrafficTierAndPromoThenRefreshAsPaid() {
        val token = api.connectSession(null).getString("session_token")
        // 1024 up plus 512 down make 1536 bytes, which shows as 1.50 KB for both today and total.
        api.syncTraffic(token, 1L, 1024L, 512L)
        val b = startHome()
        waitFor("stats") { b.tvToday.text.toString() == "1.50 KB" }
        assertEquals("1.50 KB", b.tvTotal.text.toString())
        assertTrue(b.tvExpire.text.startsWith("免费用户"))
        assertEquals(View.VISIBLE, b.promoBanner.visibility)
        assertEquals("🚀 9.9/月 按流量计费 · 点此开通", b.promoBanner.text.toString())
        panel.setPaid("u1", true)
        // Fifteen seconds of looper time let the periodic stats refresh run and pick up the paid
        // tier.
        shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.SECONDS)
        waitFor("paid stats") { b.tvExpire.text.startsWith("付费会员") }
        assertEquals(View.GONE, b.promoBanner.visibility)
    }

    @Test
    fun nightModeChosenEarlierHoldsOnStartAndTheToggleSwitchesToDay() {
        // AppCompat still lists earlier tests' activities; a night-mode change would recreate them.
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()
        // LoginActivity reads this flag before creating itself. With u1's token stored it then
        // starts MainActivity, whose intent is taken from the shadow and launched next.
        Prefs.get(app).prefs.edit().putBoolean("night_mode", true).apply()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        val controller = Robolectric.buildActivity(MainActivity::class.java, shadowOf(login).nextStartedActivity).setup()
        idle()
        // Reads the night bits of the live configuration.
        fun night() = controller.get().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        val b = controller.get().homeFragment._binding!!
        assertEquals("🌙 夜间模式", b.tvThemeToggle.text.toString())
        assertEquals(Configuration.UI_MODE_NIGHT_YES, night())
        b.tvThemeToggle.performClick()
        idle()
        assertFalse(Prefs.get(app).prefs.getBoolean("night_mode", true))
        // The binding is read again through the controller rather than through b, since
        // MainActivity handles recreation on a theme switch.
        assertEquals("☀️ 日间模式", controller.get().homeFragment._binding!!.tvThemeToggle.text.toString())
        assertEquals(Configuration.UI_MODE_NIGHT_NO, night())
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun smartRoutingFlipsAndReconnectsWhenConnected() {
        val b = startHome()
        b.btnSmartRoute.performClick()
        // Smart routing starts enabled, so the first click turns it off; while disconnected that
        // only toasts and starts nothing.
        assertFalse(Prefs.get(app).smartRouteEnabled)
        assertEquals("智能分流已关闭", toast())
        assertNull(nextService())
        VpnState.onConnected()
        b.btnSmartRoute.performClick()
        assertTrue(Prefs.get(app).prefs.getBoolean("smart_route", false))
        // While connected the flip reconnects, and STOP must come before START.
        waitForService("com.elvefen.client.STOP")
        waitForService("com.elvefen.client.START")
    }

    @Test
    fun diagnosticsShowTheLog() {
        // A log line written before start must show in the diagnostics dialog's message.
        VpnState.log("诊断测试行")
        startHome().btnDiag.performClick()
        assertTrue(message(latestDialog()).contains("诊断测试行"))
    }

    @Test
    fun connectionInfoShowsLiveValuesAndDisconnects() {
        val b = startHome()
        VpnState.onConnected()
        VpnState.setNodeName("节点 X")
        b.btnConnInfo.performClick()
        idle()
        val dialog = latestDialog()
        VpnState.uploadSpeedState.value = 2048L
        // The upload speed is set after the dialog opens and one second of looper time passes, so
        // the dialog must refresh while open.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals("已连接", dialog.findViewById<TextView>(R.id.statusText)!!.text.toString())
        assertEquals("节点 X", dialog.findViewById<TextView>(R.id.nodeNameText)!!.text.toString())
        assertEquals("2.00 KB/s", dialog.findViewById<TextView>(R.id.todayUpText)!!.text.toString())
        // The neutral button disconnects and closes the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idle()
        waitForService("com.elvefen.client.STOP")
        assertFalse(dialog.isShowing)
    }

    @Test
    fun joinGroupWithoutTelegramCopiesTheLink() {
        // Robolectric has no Telegram app installed, so the link goes to the clipboard with a
        // toast.
        startHome().btnJoinGroup.performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("https://t.me/examplegroup", clip.getItemAt(0).text.toString())
        assertTrue(toast()!!.startsWith("已复制群链接"))
    }

    @Test
    fun promoDialogShowsThePanelsPromo() {
        val b = startHome()
        waitFor("banner") { b.promoBanner.visibility == View.VISIBLE }
        b.promoBanner.performClick()
        // The promo text arrives from the panel off the main thread, so the test waits for a
        // dialog whose message contains it.
        waitFor("promo dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.contains("💰") == true }
        val text = message(latestDialog())
        assertTrue(text.startsWith("💰 9.9 / 月"))
        assertTrue(text.endsWith("开通方式：\nTelegram: @panel_admin"))
    }

    @Test
    fun cardKeyActivationIsRefused() {
        startHome().btnActivateHome.performClick()
        val dialog = latestDialog()
        editTextIn(dialog.window!!.decorView)!!.setText("MM0000000000000000")
        // The panel refuses this card key, and the toast must start with the failure prefix.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("refusal toast") { toast()?.startsWith("激活失败") == true }
    }

    @Test
    fun connectStuckPast25SecondsIsReset() {
        startHome()
        VpnState.onConnecting("节点")
        @Suppress("UNCHECKED_CAST")
        val start = VpnState::class.java.getDeclaredField("connectStartState").apply { isAccessible = true }
            .get(VpnState) as MutableStateFlow<Long>
        start.value = System.currentTimeMillis() - 26_000L
        // Five seconds of looper time let the stuck-connect check run; it must stop the service
        // and set the error status and message.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS)
        waitForService("com.elvefen.client.STOP")
        assertEquals("error", VpnState.status.value)
        assertEquals("连接超时，请重试", VpnState.errorMessage.value)
    }

    @Test
    fun pingMeasuresTheLatencyThroughTheRunningCore() {
        startHome()
        val service = Robolectric.buildService(VlessVpnService::class.java).create().get()
        // A real VlessVpnService runs a config built from a fresh panel session.
        service.startVpn(Helpers.buildConfig(app, api.connectSession(null)))
        // Raises reportSeqState one past reportSeq, after which the latency must turn positive.
        VpnState.reportSeqState.value = VpnState.reportSeq.value + 1
        waitFor("latency") { VpnState.latency.value > 0L }
        // Stopped at the end so the running core does not outlive the test.
        service.stopVpn(null, false)
    }
}
