/*
 * Exercises NodesFragment and RulesFragment under Robolectric with a local PanelServer. setUp
 * points a fresh ApiClient at the panel, and register creates a logged-in user so the node list
 * can load. open hosts a fragment in a themed AppCompatActivity. row creates and binds a single
 * adapter row directly, so its views can be read and clicked without any layout pass. The rules
 * test ends by building VlessVpnService and checking that the packages it disallows on the builder
 * match what RulesFragment saved.
 */
package app.core

import com.elvefen.client.ui.ScreensTest.Companion.waitFor
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.panel.PanelServer
import com.elvefen.client.R
import com.elvefen.client.ui.MainActivity
import com.elvefen.client.vpn.ShadowVpnServiceBuilder
import com.elvefen.client.vpn.VlessVpnService
import com.google.android.material.materialswitch.MaterialSwitch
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast

/** The nodes tab against the panel stand-in, and the rules tab. */
@RunWith(RobolectricTestRunner::class)
class TabsTest {
    /**
     * Application context shared by Prefs, ApiClient and the package manager shadow.
     */
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private lateinit var panel: PanelServer

    @Before
    fun setUp() {
        panel = PanelServer.start()
        // Dropping the singleton makes getInstance build a client for this test's panel.
        ApiClient.instance = null
        ApiClient.LOCK.getInstance(ctx).baseUrl = panel.url()
    }

    @After
    fun tearDown() = panel.stop()

    private fun register(username: String) {
        val api = ApiClient.LOCK.getInstance(ctx)
        val email = "$username@example.org"
        api.requestJson("POST", "/auth/send-code", JSONObject().put("email", email).put("purpose", "register"), false)
        api.register(email, panel.lastCode(email), username, "secret123")
    }

    private fun <T : Fragment> open(fragment: T): T {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup creates the activity, so the fragment inflates with
        // Theme_App.
        controller.get().setTheme(R.style.Theme_App)
        controller.setup().get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /** Binds row [position] of [adapter] the way the RecyclerView does. */
    private fun row(adapter: RecyclerAdapter, parent: RecyclerView, position: Int) =
        adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, position) }.itemView

    /**
     * Names in adapter order; each entry in nodes is a JSONObject.
     */
    private fun nodeNames(f: NodesFragment) = f.nodeAdapter.nodes.map { (it as JSONObject).optString("name") }

    @Test
    fun nodeListShowsPlanCountsOrderAndMarks() {
        register("nina")
        // node_id 2 is stored before opening; row 2, the free B node, is therefore the one flagged
        // as in use.
        Prefs.get(ctx).prefs.edit().putLong("node_id", 2L).apply()
        val f = open(NodesFragment())
        // Five rows means the AUTO entry plus four panel nodes.
        waitFor { f.nodeAdapter.nodes.size == 5 }
        // AUTO first, then unlocked by name, the locked paid nodes last (by name they would be first).
        assertEquals(listOf("自动选择（推荐）", "免费 A", "免费 B", "付费 A", "付费 B"), nodeNames(f))
        assertEquals("免费用户 · 仅可使用免费线路", f.binding.planText.text.toString())
        // For a free user only the two free nodes count as connectable.
        assertEquals("可连节点 2 个 · 当前在线 0", f.binding.nodeCountText.text.toString())
        // AUTO and free A offer selection, the saved node shows in use, and both paid nodes are
        // locked.
        val flags = (0 until 5).map { row(f.nodeAdapter, f.binding.rvNodes, it).findViewById<TextView>(R.id.tvFlag).text.toString() }
        assertEquals(listOf("选择", "选择", "使用中", "🔒 付费", "🔒 付费"), flags)
        assertEquals("免费线路 · 备用节点 · 可用", row(f.nodeAdapter, f.binding.rvNodes, 2).findViewById<TextView>(R.id.tvMeta).text.toString())

        panel.setPaid("nina", true)
        // reload fetches the list again so the panel's new paid state takes effect.
        f.reload()
        // For a paid user the AUTO label changes and paid nodes are no longer pushed last, so paid
        // A follows AUTO by name.
        waitFor { nodeNames(f)[0] == "自动选择（优先付费线路）" }
        assertEquals("付费会员 · 已开通「付费线路」", f.binding.planText.text.toString())
        assertEquals("付费 A", nodeNames(f)[1])
        // The panel's data marks 付费 B disabled.
        assertEquals("付费线路 · 备用节点 · 已停用", row(f.nodeAdapter, f.binding.rvNodes, 2).findViewById<TextView>(R.id.tvMeta).text.toString())

        panel.expire("nina")
        f.reload()
        // After expiry the plan text falls back to the free-only wording.
        waitFor { f.binding.planText.text.toString() == "会员已到期 · 仅可使用免费线路" }
    }

    @Test
    fun nodeListFailureShowsThePanelMessageAndKeepsTheList() {
        // No login: the panel refuses the list.
        val f = open(NodesFragment())
        waitFor { ShadowToast.getLatestToast() != null }
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast())
        // The failed load leaves both the list and the plan text empty.
        assertTrue(f.nodeAdapter.nodes.isEmpty())
        assertEquals("", f.binding.planText.text.toString())
    }

    @Test
    fun pickingANodeSavesItAndALockedOneIsRefused() {
        register("otto")
        val f = open(NodesFragment())
        waitFor { f.nodeAdapter.nodes.size == 5 }
        val prefs = Prefs.get(ctx).prefs
        // Row 3 is a locked paid node: the tap is refused with a toast and node_id is never
        // written.
        row(f.nodeAdapter, f.binding.rvNodes, 3).performClick()
        assertEquals("付费线路，开通会员后可用", ShadowToast.getTextOfLatestToast())
        assertFalse(prefs.contains("node_id"))

        // Row 2 is free B; its id 2 and its name are saved, and a rebound row shows it in use.
        row(f.nodeAdapter, f.binding.rvNodes, 2).performClick()
        assertEquals(2L, prefs.getLong("node_id", 0L))
        assertEquals("免费 B", prefs.getString("node_name", null))
        assertEquals("使用中", row(f.nodeAdapter, f.binding.rvNodes, 2).findViewById<TextView>(R.id.tvFlag).text.toString())

        // AUTO clears the choice.
        row(f.nodeAdapter, f.binding.rvNodes, 0).performClick()
        assertFalse(prefs.contains("node_id"))
        assertFalse(prefs.contains("node_name"))
    }

    @Test
    fun pickingANodeWhileConnectedMovesTheConnection() {
        register("vera")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val f = activity.nodesFragment
        waitFor { f.nodeAdapter.nodes.size == 5 }
        // onConnected makes the fragment treat the VPN as running, so a pick stops the service and
        // starts it again with the new node. The finally block resets this shared state for later
        // tests.
        VpnState.onConnected()
        try {
            row(f.nodeAdapter, f.binding.rvNodes, 2).performClick()
            val app = shadowOf(RuntimeEnvironment.getApplication())
            // STOP is started at once and START only later, hence the wait for the second service
            // intent.
            assertEquals("com.elvefen.client.STOP", app.nextStartedService.action)
            var start: Intent? = null
            // nextStartedService consumes the queue, so polling keeps taking intents until START
            // arrives.
            waitFor { start = app.nextStartedService; start != null }
            assertEquals("com.elvefen.client.START", start!!.action)
            assertEquals("免费 B", start!!.getStringExtra("node_name"))
        } finally {
            VpnState.onStopped(null)
        }
    }

    /**
     * Installs pkg and registers a launcher activity for it with a label, so a query for launcher
     * apps returns it.
     */
    private fun installApp(pkg: String, label: String) {
        val pm = shadowOf(ctx.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg } })
        val info = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; applicationInfo = ApplicationInfo().apply { packageName = pkg } }
            nonLocalizedLabel = label
        }
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info)
    }

    @Test
    fun rulesRestoreSearchSelectAndSave() {
        installApp("org.b.maps", "Maps")
        installApp("com.c.chat", "Chat")
        installApp("net.a.zeta", "Browser")
        // The app's own package is installed too, but the fragment leaves it out, which is why
        // three entries are expected.
        installApp(ctx.packageName, "Self")
        // With route_mode 1, maps listed and smart route off, the fragment restores the only
        // radio, the switch off and a count of one.
        Prefs.get(ctx).prefs.edit().putInt("route_mode", 1).putStringSet("route_apps", setOf("org.b.maps"))
            .putBoolean("smart_route", false).apply()
        val f = open(RulesFragment())
        waitFor { f.allApps.size == 3 }
        val b = f.binding
        // Entries come back sorted by label, not by package.
        assertEquals(listOf("Browser", "Chat", "Maps"), f.allApps.map { (it as AppEntry).label })
        assertTrue((b.rbOnly as RadioButton).isChecked)
        assertFalse((b.swSmartRoute as MaterialSwitch).isChecked)
        assertEquals("已选 1 个应用", (b.tvCount as TextView).text.toString())

        val search = b.etSearch as EditText
        search.setText("CHAT")
        // The search ignores case: CHAT matches Chat.
        assertEquals(listOf("Chat"), f.filteredApps().map { (it as AppEntry).label })
        search.setText("")
        // All selects every listed app, so all three packages end up selected.
        b.btnAll.performClick()
        assertEquals(setOf("org.b.maps", "com.c.chat", "net.a.zeta"), f.selectedApps)
        // None acts on the apps the search shows, here by package.
        search.setText("org.b")
        // org.b matches only the maps entry, by its package name.
        assertEquals(1, f.adapter.itemCount)
        b.btnNone.performClick()
        assertEquals(setOf("com.c.chat", "net.a.zeta"), f.selectedApps)
        assertEquals("已选 2 个应用", (b.tvCount as TextView).text.toString())
        // A row's check box follows a tap on the row.
        search.setText("")
        // Row 0 is Browser (net.a.zeta), and tapping it deselects it, leaving only chat.
        row(f.adapter, b.rvApps as RecyclerView, 0).performClick()
        assertEquals(setOf("com.c.chat"), f.selectedApps)

        (b.rbExcept as RadioButton).isChecked = true
        (b.swSmartRoute as MaterialSwitch).isChecked = true
        (b.btnSave as Button).performClick()
        val prefs = Prefs.get(ctx).prefs
        // The except radio is saved as route_mode 2.
        assertEquals(2, prefs.getInt("route_mode", 0))
        assertEquals(setOf("com.c.chat"), prefs.getStringSet("route_apps", null))
        assertTrue(Prefs.get(ctx).smartRouteEnabled)
        assertEquals("已保存，下次连接时生效", ShadowToast.getTextOfLatestToast())
        // The service builds the TUN from what was saved: this app and the listed one stay out.
        val service = Robolectric.buildService(VlessVpnService::class.java).create().get()
        val builder = service.Builder()
        service.applyRouteMode(builder)
        // applyRouteMode disallows this app's package first, then the saved route_apps; the shadow
        // builder records them in call order.
        assertEquals(listOf(ctx.packageName, "com.c.chat"), Shadow.extract<ShadowVpnServiceBuilder>(builder).disallowed)

        (b.rbAll as RadioButton).isChecked = true
        // In all-apps mode the count line explains that no selection is needed.
        assertEquals("全部应用走节点，无需勾选", (b.tvCount as TextView).text.toString())
    }
}
