/*
 * Robolectric tests that run VlessVpnService against an in-process PanelServer. login gives each
 * test a new panel on a free loopback port, an ApiClient pointed at it and a freshly registered
 * user, after resetting VpnState and the prefs. connect then opens a panel session and starts the
 * service on that node's config, so the panel's own answers, chiefly the heartbeat state, show
 * what the service did to the session. The heartbeat loop and the connectivity monitor are stepped
 * by hand instead of on their timers, and stop tears down both the service and the HTTP server
 * after every test.
 */
package com.elvefen.client.vpn

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.core.ApiClient
import app.core.ConnectivityMonitor
import app.core.Helpers
import app.core.Prefs
import app.core.SessionWatchdog
import app.core.VpnState
import app.panel.PanelServer
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.FileOutputStream
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** The service's panel calls against the panel stand-in: session end, traffic sync, heartbeat, fallback nodes. */
@RunWith(RobolectricTestRunner::class)
class VpnPanelTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var panel: PanelServer
    private lateinit var api: ApiClient
    private lateinit var service: VlessVpnService

    @Before
    fun login() {
        VpnState.onConnected()
        VpnState.onStopped(null) // from connected: an earlier test's error doesn't stay
        // Cleared with commit, which writes before returning, so a route mode, token or node_id
        // left by an earlier test can't reach this one.
        Prefs.get(context).prefs.edit().clear().commit()
        panel = PanelServer.start()
        ApiClient.instance = null
        api = ApiClient.LOCK.getInstance(context)
        api.baseUrl = panel.url()
        // The panel keeps the six-digit code under "register|" plus the address, and lastCode
        // reads it back. register must come next, because the panel drops a code once it has been
        // checked. The address is always unused because the panel is new for each test.
        api.requestJson("POST", "/auth/send-code", JSONObject().put("email", "vpn@example.com").put("purpose", "register"), false)
        api.register("vpn@example.com", panel.lastCode("vpn@example.com"), "vpnuser", "secret123")
    }

    @After
    fun stop() {
        // Only tests that called connect have a service; stopping it keeps its core and loops from
        // running on into the next test.
        if (::service.isInitialized) service.stopVpn(null, false)
        panel.stop()
    }

    /** Connects to the node the panel picks, as NodeConnectTask hands it to the service. */
    private fun connect(): String {
        val node = api.connectSession(null)
        service = Robolectric.buildService(VlessVpnService::class.java).create().get()
        service.sessionToken = node.getString("session_token")
        service.startVpn(Helpers.buildConfig(context, node))
        // The token returned is the one the service holds, which the heartbeat test later expects
        // to change when a session is resumed.
        return service.sessionToken
    }

    /**
     * A heartbeat also refreshes the session's last beat on the panel, so checking the state keeps
     * an ok session alive.
     */
    private fun heartbeatState(token: String) = api.heartbeat(token).getString("state")

    @Test
    fun stopIntentStopsTheCoreAndEndsTheSession() {
        val token = connect()
        val core = service.core
        assertEquals("ok", heartbeatState(token))
        // The STOP action goes through onStartCommand as the system would deliver it; the core,
        // the TUN descriptor and the token are expected to be gone when it returns.
        service.onStartCommand(Intent().setAction("com.elvefen.client.STOP"), 0, 2)
        assertFalse(core.isRunning)
        assertNull(service.tunFd)
        assertEquals("", service.sessionToken)
        // The session end on the panel is not required to have happened when onStartCommand
        // returns, so the state is polled every 50 ms for up to 3 s before it must read stop.
        val end = System.currentTimeMillis() + 3000
        while (heartbeatState(token) == "ok" && System.currentTimeMillis() < end) Thread.sleep(50)
        assertEquals("stop", heartbeatState(token))
    }

    @Test
    fun pollTrafficReportsDeltasAndKeepsThemWhenTheSyncFails() {
        val token = connect()
        // Bytes written to the app side of the TUN pair are read by the core's reader thread and
        // counted as proxy uplink; the 300 ms wait gives its 20 ms polling time to take all 3000.
        FileOutputStream(ShadowVpnServiceBuilder.last!!.appSide.fileDescriptor).write(ByteArray(3000))
        Thread.sleep(300)
        // With lastSyncTime zeroed this poll is due to sync: it is expected to send counter 1 and
        // leave no upload pending.
        service.lastSyncTime = 0
        VlessVpnService.pollTraffic(service)
        assertEquals(1L, VpnState.reportSeq.value)
        assertEquals(0L, service.uploadTotal)
        // The panel took counter 1 with 3000 bytes: a repeated counter is refused as stale.
        assertEquals(3000L, api.syncTraffic(token, 2, 0, 0).getLong("session_upload"))

        // Ending the session makes the panel answer the next sync with 404 SESSION_NOT_FOUND.
        api.requestJson("POST", "/session/disconnect", JSONObject().put("session_token", token), true)
        FileOutputStream(ShadowVpnServiceBuilder.last!!.appSide.fileDescriptor).write(ByteArray(500))
        Thread.sleep(300)
        service.lastSyncTime = 0
        VlessVpnService.pollTraffic(service)
        // After the failed sync the 500 bytes stay pending in uploadTotal, and the service's own
        // counter moves on to 2. The counter in VpnState keeps the last accepted value, 1.
        assertEquals(500L, service.uploadTotal)
        assertEquals(2L, service.reportSeq)
        assertEquals(1L, VpnState.reportSeq.value)
    }

    /** Runs the heartbeat loop with its 10 s waits skipped; the loop is cancelled after [beats] waits. */
    @OptIn(InternalCoroutinesApi::class)
    private fun runHeartbeat(beats: Int) {
        val job = Job()
        var waits = 0
        // delay() in the loop reaches scheduleResumeAfterDelay because this dispatcher implements
        // Delay, so every wait returns at once. With beats = 3 the first three waits pass and the
        // fourth cancels the job. That ends runBlocking with a CancellationException, which
        // runCatching absorbs together with any other failure.
        val instant = object : CoroutineDispatcher(), Delay {
            override fun dispatch(context: CoroutineContext, block: Runnable) = block.run()
            override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
                if (++waits > beats) job.cancel()
                continuation.resumeWith(Result.success(Unit))
            }
        }
        // Dispatching inline keeps the whole loop on the test thread, so the asserts that follow
        // see everything it did.
        runCatching { runBlocking(instant + job) { SessionWatchdog(service).invoke(CoroutineScope(job)) } }
    }

    @Test
    fun heartbeatGoesOnWhileOkResumesAfterATimeoutAndStopsOnServerStopOr401() {
        val token = connect()
        // Three rounds against an ok session must leave the VPN connected and the core running.
        runHeartbeat(3)
        assertEquals("connected", VpnState.status.value)
        assertTrue(service.core.isRunning)

        // No beat within the panel's timeout: the session is ended, and the next beat resumes on a new one.
        val timeout = panel.heartbeatTimeoutMs
        // The panel checks for timeouts on every request, so after 300 ms under a 200 ms limit the
        // next beat finds the session ended. The old limit is restored right after, so the resumed
        // session isn't timed out too.
        panel.heartbeatTimeoutMs = 200L
        Thread.sleep(300)
        runHeartbeat(1)
        panel.heartbeatTimeoutMs = timeout
        // The expected log line carries the panel's end reason, heartbeat timeout.
        assertTrue(VpnState.logs.value.any { it.contains("会话已自动恢复（heartbeat timeout）") })
        assertNotEquals(token, service.sessionToken)
        assertEquals("ok", heartbeatState(service.sessionToken))
        assertEquals("connected", VpnState.status.value)
        assertTrue(service.core.isRunning)

        // A session disconnected on the panel answers stop with its own end reason; here the
        // service is expected to give up rather than resume.
        api.requestJson("POST", "/session/disconnect", JSONObject().put("session_token", service.sessionToken), true)
        runHeartbeat(3)
        assertEquals("error", VpnState.status.value)
        assertNull(service.core)

        connect()
        // A token the panel never issued makes every request fail with 401 UNAUTHORIZED, which is
        // expected to stop the VPN in the same way.
        Prefs.get(context).prefs.edit().putString("access_token", "revoked").commit()
        runHeartbeat(3)
        assertEquals("error", VpnState.status.value)
        assertNull(service.core)
    }

    @Test
    fun coreWatchFallsBackToACandidateNodeWhenTheRestartFails() {
        connect()
        // Two candidate node ids and no stored config, so restarting the stopped core can't
        // succeed and the monitor is expected to move to a candidate.
        service.candidateNodes = longArrayOf(1, 2)
        service.configJson = null
        service.core.stopLoop()
        // Robolectric's active network is given a Wi-Fi transport so the monitor's pass sees a
        // network.
        val cm = context.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        val job = Job()
        val monitor = ConnectivityMonitor(service, Continuation(job) {})
        // Each round sets the scope and label = 1 and resumes the monitor directly, which runs one
        // check pass without its wait. After two passes the test expects node 2 saved as node_id
        // and a running, connected core.
        repeat(2) {
            monitor.scope = CoroutineScope(job)
            monitor.label = 1
            monitor.resumeWith(Unit as Any?)
        }
        job.cancel()
        assertEquals(2L, Prefs.get(context).prefs.getLong("node_id", 0))
        assertTrue(service.core.isRunning)
        assertEquals("connected", VpnState.status.value)
    }
}
