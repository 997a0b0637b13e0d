/*
 * Runs ApiClient against a PanelServer started afresh for each test, with Robolectric providing
 * the context and SharedPreferences. setUp clears ApiClient.instance so getInstance builds a new
 * client, points it at the new server, and counts calls of the unauthorized listener. tearDown
 * removes that static listener so it counts nothing afterwards. The helpers register a user
 * through the send-code and register calls, reading the issued code back from the panel, and catch
 * the ApiException a call must throw.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences
import app.panel.PanelServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** ApiClient against the panel stand-in: one test per panel job, then the error paths. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private lateinit var panel: PanelServer
    private lateinit var context: Context
    private lateinit var api: ApiClient
    private lateinit var prefs: SharedPreferences
    private var unauthorized = 0

    @Before
    fun setUp() {
        panel = PanelServer.start()
        context = RuntimeEnvironment.getApplication()
        // Cleared so getInstance builds a new client instead of returning the one an earlier test
        // configured.
        ApiClient.instance = null
        api = ApiClient.LOCK.getInstance(context)
        api.baseUrl = panel.url()
        prefs = Prefs.get(context).prefs
        ApiClient.unauthorizedListener = UnauthorizedListener { unauthorized++ }
    }

    @After
    fun tearDown() {
        ApiClient.unauthorizedListener = null
        panel.stop()
    }

    private fun register(email: String, username: String, password: String) {
        api.requestJson("POST", "/auth/send-code", JSONObject().put("email", email).put("purpose", "register"), false)
        api.register(email, panel.lastCode(email), username, password)
    }

    /**
     * Returns the ApiException. Any other exception propagates, and a call that returns normally
     * fails the test.
     */
    private fun apiError(call: () -> Unit): ApiException {
        try {
            call()
        } catch (e: ApiException) {
            return e
        }
        throw AssertionError("no error")
    }

    @Test
    fun loginStoresTheTokenAndAWrongPasswordIsRefusedWithoutClearingIt() {
        register("a@x.org", "alice", "pw1")
        // Cleared after registering, so the assertions below prove that login itself writes the
        // token, the expiry and the username.
        prefs.edit().clear().apply()
        val answer = api.login("alice", "pw1")
        assertEquals(answer.getString("access_token"), prefs.getString("access_token", null))
        assertEquals(answer.getString("expires_at"), prefs.getString("token_expires", null))
        assertEquals("alice", prefs.getString("username", null))
        // The panel records the device key the client sent, which must equal
        // AppHelpers.getDeviceId.
        assertEquals(AppHelpers.getDeviceId(context), api.fetchCurrentUser().getJSONObject("device").getString("device_key"))

        val e = apiError { api.login("alice", "nope") }
        assertEquals("INVALID_CREDENTIALS", e.code)
        assertEquals("用户名或密码错误", e.message)
        assertEquals(401, e.statusCode)
        // A 401 from a refused login keeps the stored token and leaves the listener count at 0,
        // unlike the 401 in the unauthorized test below.
        assertEquals(answer.getString("access_token"), prefs.getString("access_token", null))
        assertEquals(0, unauthorized)
    }

    @Test
    fun registerNeedsTheSentCode() {
        api.requestJson("POST", "/auth/send-code", JSONObject().put("email", "b@x.org").put("purpose", "register"), false)
        val code = panel.lastCode("b@x.org")
        // Picks a code that differs from the one sent: 000000 normally, or 1 if the panel happened
        // to send 000000.
        assertEquals("INVALID_CODE", apiError { api.register("b@x.org", if (code == "000000") "1" else "000000", "bob", "pw") }.code)
        // A refused register stores no token.
        assertNull(prefs.getString("access_token", null))
        api.register("b@x.org", code, "bob", "pw")
        assertEquals("bob", prefs.getString("username", null))
        assertEquals("FREE", api.fetchCurrentUser().getString("tier"))
    }

    @Test
    fun resetAndChangePassword() {
        register("c@x.org", "carol", "old")
        api.sendCode("c@x.org")
        assertEquals("carol", api.resetPassword("c@x.org", panel.lastCode("c@x.org"), "new").getString("username"))
        api.login("carol", "new")
        // After the reset, the old password is also wrong as the current password for
        // changePassword.
        assertEquals("WRONG_PASSWORD", apiError { api.changePassword("old", "x", "x") }.code)
        api.changePassword("new", "newer", "newer")
        api.login("carol", "newer")
    }

    @Test
    fun unauthorizedCallClearsTheLoginAndTellsTheListener() {
        register("d@x.org", "dave", "pw")
        api.revokeSession()
        val e = apiError { api.fetchCurrentUser() }
        assertEquals(401, e.statusCode)
        assertEquals("UNAUTHORIZED", e.code)
        // The token is dropped but the username stays, and the listener fires exactly once.
        assertNull(prefs.getString("access_token", null))
        assertEquals("dave", prefs.getString("username", null))
        assertEquals(1, unauthorized)
    }

    @Test
    fun nonJsonErrorBodyBecomesHttpStatus() {
        // Removing the API prefix sends the request to a path that answers 404 without a JSON
        // body. The code and message are then built from the status alone, and errorJson stays
        // null.
        api.baseUrl = panel.url().removeSuffix("/api/v1")
        val e = apiError { api.fetchBootstrap() }
        assertEquals("HTTP_404", e.code)
        assertEquals("请求失败（404）", e.message)
        assertNull(e.errorJson)
    }

    @Test
    fun homeStatsAnnouncementsContactAndReleaseManifest() {
        register("e@x.org", "erin", "pw")
        val stats = HttpCall().fetchStats(context).getOrThrow()
        assertEquals(0L, stats.getJSONObject("traffic").getLong("total_bytes"))
        assertTrue(stats.getLong("remain_bytes") > 0)
        assertTrue(HttpCall().fetchAnnouncements(context).getOrThrow().getJSONArray("announcements").length() > 0)
        assertFalse(HttpCall().fetchContact(context).getOrThrow().getString("contact").isEmpty())
        val release = api.fetchReleaseManifest()
        // A hex SHA-256 digest is 64 characters long.
        assertEquals(64, release.getString("sha256").length)
        assertTrue(release.getString("download_url").startsWith(panel.url()))
    }

    @Test
    fun nodesAreLockedUntilPaidAndALockedNodeIsRefused() {
        register("f@x.org", "frank", "pw")
        val nodes = api.loadNodes().getJSONArray("nodes")
        // Takes the id of the first node the panel marks locked for this free user.
        val locked = (0 until nodes.length()).map { nodes.getJSONObject(it) }.first { it.getBoolean("locked") }.getLong("id")
        assertEquals("NODE_LOCKED", apiError { api.connectSession(locked) }.code)
        panel.setPaid("frank", true)
        assertEquals("PAID", api.loadNodes().getJSONObject("tier").getString("tier"))
        assertEquals(locked, api.connectSession(locked).getLong("node_id"))
        // A card key the panel does not know is refused even for a paid user.
        assertEquals("INVALID_CARD", apiError { api.redeem("MM123") }.code)
    }

    @Test
    fun sessionHeartbeatsSyncsTrafficAndEndsOnDisconnect() {
        register("g@x.org", "gina", "pw")
        val node = api.connectSession(null)
        val token = node.getString("session_token")
        assertEquals("127.0.0.1", node.getString("server"))
        assertEquals("ok", api.heartbeat(token).getString("state"))
        api.syncTraffic(token, 1, 100, 50)
        // Repeating counter 1 is refused and its bytes are not added, so today_bytes is 100 + 50 =
        // 150.
        assertEquals("STALE_COUNTER", apiError { api.syncTraffic(token, 1, 1, 1) }.code)
        assertEquals(150L, api.fetchCurrentUser().getJSONObject("traffic").getLong("today_bytes"))
        // After disconnect, the heartbeat for the same session token answers stop instead of ok.
        api.requestJson("POST", "/session/disconnect", JSONObject().put("session_token", token), true)
        assertEquals("stop", api.heartbeat(token).getString("state"))
    }
}
