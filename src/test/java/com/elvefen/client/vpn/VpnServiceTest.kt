/*
 * Robolectric tests of VlessVpnService on its own, without a panel. The libv2ray core here is the
 * classes under stubs/libv2ray, and ShadowVpnServiceBuilder records each built TUN (addresses,
 * routes, allowed and disallowed apps). It also keeps an appSide descriptor, into which tests
 * write bytes as app traffic. reset clears VpnState, the last builder and the prefs before each
 * test, and stop stops the service after it. Tests start the VPN through startVpn, ServiceTask or
 * a START intent, then check the state, the built TUN, the notification and the restarts.
 * Background loops are awaited with waitFor, and the connectivity monitor is stepped with
 * monitorPass.
 */
package com.elvefen.client.vpn

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.Network
import app.core.ConnectivityMonitor
import app.core.Helpers
import app.core.Prefs
import app.core.ServiceTask
import app.core.VpnState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation

@RunWith(RobolectricTestRunner::class)
class VpnServiceTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val prefs = Prefs.get(context).prefs
    private lateinit var service: VlessVpnService

    private fun node(server: String = "127.0.0.1", port: Int = 443, security: String = "none") =
        JSONObject().put("server", server).put("port", port).put("uuid", "6b1c0b1e-0000-4000-8000-000000000001").put("security", security)
            .put("sni", "edge.example.net").put("session_token", "").put("node_name", "Node A")

    private fun startService(): VlessVpnService {
        service = Robolectric.buildService(VlessVpnService::class.java).create().get()
        return service
    }

    /**
     * Runs check every 20 ms until it holds or ms have passed, then checks once more, so a
     * condition met right at the deadline still counts.
     */
    private fun waitFor(ms: Long, check: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            if (check()) return true
            Thread.sleep(20)
        }
        return check()
    }

    @Before
    fun reset() {
        VpnState.onConnected()
        VpnState.onStopped(null) // from connected: an earlier test's error doesn't stay
        // Cleared so a test can tell whether its own run built a TUN at all.
        ShadowVpnServiceBuilder.last = null
        // VpnState is shared by the whole process, so its session counters are zeroed by hand.
        VpnState.sessionUploadState.value = 0L
        VpnState.sessionDownloadState.value = 0L
        prefs.edit().clear().commit()
    }

    @After
    fun stop() {
        if (::service.isInitialized) service.stopVpn(null, false)
    }

    @Test
    fun startIntentIsRefusedByClientVerification() {
        val intent = Intent(context, VlessVpnService::class.java).setAction("com.elvefen.client.START")
            .putExtra("config", Helpers.buildConfig(context, node())).putExtra("node_name", "Node A")
        // The START intent is expected to be turned away before any TUN is built: error status,
        // stopSelf, no core, and last still null from reset.
        val controller = Robolectric.buildService(VlessVpnService::class.java, intent).create().startCommand(0, 1)
        assertEquals("error", VpnState.status.value)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        assertNull(controller.get().core)
        assertNull(ShadowVpnServiceBuilder.last)
    }

    @Test
    fun startVpnBuildsTheTunWithTheRouteModeRules() {
        val own = context.packageName
        // Only com.example.chat is installed; com.not.installed stays unknown to the package
        // manager.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.chat" })
        val none = emptyList<String>()
        // Each case is route_mode, route_apps and the expected allowed and disallowed lists. Mode
        // 0 ignores the apps and excludes only the own package, and mode 1 with no apps does the
        // same. Mode 1 with apps allows only the installed ones, dropping both the own package and
        // the unknown one. Mode 2 excludes the own package and the listed apps.
        val cases = listOf<Triple<Int, Set<String>, Pair<List<String>, List<String>>>>(
            Triple(0, setOf("com.example.chat"), Pair(none, listOf(own))),
            Triple(1, emptySet<String>(), Pair(none, listOf(own))),
            Triple(1, setOf("com.example.chat", "com.not.installed", own), Pair(listOf("com.example.chat"), none)),
            Triple(2, setOf("com.example.chat"), Pair(none, listOf(own, "com.example.chat"))))
        for ((mode, apps, rules) in cases) {
            prefs.edit().putInt("route_mode", mode).putStringSet("route_apps", apps).commit()
            startService().startVpn(Helpers.buildConfig(context, node()))
            val tun = ShadowVpnServiceBuilder.last!!
            assertEquals("connected", VpnState.status.value)
            assertTrue(service.core.isRunning)
            // Every mode gets the same fixed IPv4 and IPv6 addresses and default routes; only the
            // app lists differ.
            assertEquals(listOf("26.26.26.1/30", "fd00:1:fd00:1::1/128"), tun.addresses)
            assertEquals(listOf("0.0.0.0/0", "::/0"), tun.routes)
            assertEquals("mode $mode $apps", rules.first, tun.allowed)
            assertEquals("mode $mode $apps", rules.second, tun.disallowed)
            val core = service.core
            // Each case is stopped before the next one builds a new service, and it must end idle
            // with the descriptor dropped.
            service.stopVpn(null, false)
            assertFalse(core.isRunning)
            assertNull(service.tunFd)
            assertEquals("idle", VpnState.status.value)
        }
    }

    @Test
    fun badConfigIsRefusedByTheCoreAndStopsTheService() {
        startService()
        // An empty outbounds array makes CoreController.startLoop throw "no outbound tagged
        // proxy", so the error message is expected to contain proxy and the service to stop
        // itself.
        ServiceTask(service, JSONObject().put("outbounds", JSONArray()).toString(), 1).run()
        assertEquals("error", VpnState.status.value)
        assertTrue(VpnState.errorMessage.value!!.contains("proxy"))
        assertNull(service.core)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun pollTrafficCountsTheBytesPlayedIntoTheTun() {
        startService().startVpn(Helpers.buildConfig(context, node()))
        service.nodeName = "Node A"
        // The 3000 bytes become 3000 bytes of uplink once the core's reader, polling every 20 ms,
        // has read them during the 300 ms wait.
        ShadowVpnServiceBuilder.last!!.appSide.fileDescriptor.let { java.io.FileOutputStream(it).write(ByteArray(3000)) }
        Thread.sleep(300)
        // A sample 2000 ms old gives 3000 / 2 = 1500 B/s. The real gap is a little longer, hence
        // the 50 B/s slack. A lastNotifyTime of 0 lets this poll update the notification.
        service.lastSampleTime = System.currentTimeMillis() - 2000
        service.lastNotifyTime = 0
        VlessVpnService.pollTraffic(service)
        assertEquals(1500.0, VpnState.uploadSpeed.value.toDouble(), 50.0)
        // Download stays 0 because the core always reports a downlink of 0.
        assertEquals(0L, VpnState.downloadSpeed.value)
        assertEquals(3000L, VpnState.sessionUpload.value)
        assertEquals(3000L, prefs.getLong("stat_upload", 0))
        assertEquals(3000L, service.uploadTotal)
        val shown = shadowOf(context.getSystemService(NotificationManager::class.java)).getNotification(1001)
        assertEquals("已连接 · Node A", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // 1500 B/s shows as 1.5 KB/s: 1500 / 1024 is about 1.46, rounded to one decimal.
        assertEquals("↑ 1.5 KB/s   ↓ 0 B/s", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun trafficPollLoopRunsEveryTwoSecondsOnTheIoPoolUntilCancelled() {
        startService().startVpn(Helpers.buildConfig(context, node()))
        val pollThread = ArrayBlockingQueue<String>(1)
        // An unconfined collector runs on the thread that sets the value: the poll's own thread.
        val watch = CoroutineScope(Dispatchers.Unconfined).launch {
            // offer drops the name if one is already queued, so only the first time the counter
            // reaches 100 is recorded.
            VpnState.sessionUpload.collect { if (it == 100L) pollThread.offer(Thread.currentThread().name) }
        }
        java.io.FileOutputStream(ShadowVpnServiceBuilder.last!!.appSide.fileDescriptor).write(ByteArray(100))
        // Up to 4 s covers two 2 s poll periods.
        val name = pollThread.poll(4, TimeUnit.SECONDS)
        watch.cancel()
        // Dispatchers.IO shares its threads with Dispatchers.Default, whose workers are named
        // DefaultDispatcher-worker.
        assertTrue("$name", name!!.startsWith("DefaultDispatcher-worker"))
        service.stopVpn(null, false)
        // After stopVpn the counter is zeroed and left for 2.5 s, longer than one period; a poll
        // still running would set it again.
        VpnState.sessionUploadState.value = 0L
        Thread.sleep(2500)
        assertEquals(0L, VpnState.sessionUpload.value)
    }

    /**
     * Runs one check pass of the monitor without its wait. It sets scope and label = 1 and resumes
     * the monitor directly on the test thread.
     */
    private fun monitorPass(monitor: ConnectivityMonitor, job: Job) {
        monitor.scope = CoroutineScope(job)
        monitor.label = 1
        monitor.resumeWith(Unit as Any?)
    }

    @Test
    fun coreWatchRestartsAStoppedCore() {
        startService().startVpn(Helpers.buildConfig(context, node()))
        val old = service.core
        // The core is stopped from outside; a single pass is expected to put a new running core in
        // place with no failure counted.
        old.stopLoop()
        val job = Job()
        val monitor = ConnectivityMonitor(service, Continuation(job) {})
        monitorPass(monitor, job)
        job.cancel()
        assertNotSame(old, service.core)
        assertTrue(service.core.isRunning)
        assertEquals(0, monitor.failures)
    }

    @Test
    fun unexpectedCoreStopWhileConnectedRestartsTheCore() {
        startService().startVpn(Helpers.buildConfig(context, node()))
        val old = service.core
        // stopLoop makes the core call its handler's shutdown. Without any monitor pass, the
        // service is expected to bring up a new core within 4 s and, 2.5 s later, still to have
        // that same core.
        old.stopLoop()
        assertTrue(waitFor(4000) { service.core !== old && service.core?.isRunning == true })
        val restarted = service.core
        Thread.sleep(2500)
        assertTrue(restarted === service.core)
    }

    @Test
    fun defaultNetworkSwitchRebuildsTheCore() {
        startService().startVpn(Helpers.buildConfig(context, node()))
        val callback = service.networkCallback
        val cm = context.getSystemService(ConnectivityManager::class.java)
        assertTrue(shadowOf(cm).networkCallbacks.contains(callback))
        val old = service.core
        // The first network offered leaves the core as it is; a different one (id 2) is expected
        // to rebuild it within 2 s.
        callback.onAvailable(ShadowNetwork.newInstance(1))
        assertTrue(old === service.core)
        callback.onAvailable(ShadowNetwork.newInstance(2))
        assertTrue(waitFor(2000) { service.core !== old && service.core?.isRunning == true })
    }

    @Test
    fun buildConfigForPlainAndTlsNodes() {
        // With smart routing on, the plain node is expected to give the proxy outbound first, with
        // policy level 0 and uplink stats. The rules should include a direct rule for the server's
        // own IP and the domain, geosite:cn and geoip:cn rules.
        Prefs.get(context).smartRouteEnabled = true
        val plain = JSONObject(Helpers.buildConfig(context, node(server = "203.0.113.7", port = 8443)))
        val proxy = plain.getJSONArray("outbounds").getJSONObject(0)
        assertEquals("proxy", proxy.getString("tag"))
        val vnext = proxy.getJSONObject("settings").getJSONArray("vnext").getJSONObject(0)
        assertEquals("203.0.113.7", vnext.getString("address"))
        assertEquals(8443, vnext.getInt("port"))
        assertEquals("none", proxy.getJSONObject("streamSettings").getString("security"))
        assertEquals(4, plain.getJSONObject("policy").getJSONObject("levels").getJSONObject("0").getInt("handshake"))
        assertTrue(plain.getJSONObject("policy").getJSONObject("system").getBoolean("statsOutboundUplink"))
        val rules = plain.getJSONObject("routing").getJSONArray("rules").toString()
        assertTrue(rules.contains("{\"type\":\"field\",\"ip\":[\"203.0.113.7\"],\"outboundTag\":\"direct\"}"))
        assertTrue(rules.contains("\"domain:youtube.com\"") && rules.contains("\"domain:gstatic.cn\""))
        assertTrue(rules.contains("geosite:cn") && rules.contains("geoip:cn"))

        Prefs.get(context).smartRouteEnabled = false
        // With TLS the server name is the node's server; with smart routing off, no rules are
        // expected at all.
        val tls = JSONObject(Helpers.buildConfig(context, node(server = "edge.example.net", security = "tls")))
        val stream = tls.getJSONArray("outbounds").getJSONObject(0).getJSONObject("streamSettings")
        assertEquals("tls", stream.getString("security"))
        assertEquals("edge.example.net", stream.getJSONObject("tlsSettings").getString("serverName"))
        assertEquals(0, tls.getJSONObject("routing").getJSONArray("rules").length())
    }

    @Test
    fun formatBytesAtItsEdges() {
        // 1023 stays in bytes; 1536 is 1.5 × 1024 and shows with one decimal; 1048576 is 1024 ×
        // 1024 and shows as MB with two.
        assertEquals("1023 B", VlessVpnService.formatBytes(1023))
        assertEquals("1.5 KB", VlessVpnService.formatBytes(1536))
        assertEquals("1.00 MB", VlessVpnService.formatBytes(1048576))
    }
}
