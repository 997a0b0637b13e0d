/*
 * Builds the home screen by binding its views by hand and wires its buttons to the hosting
 * MainActivity or to ActionClickListener instances. It keeps the status line and traffic fields in
 * step with VpnState by collecting its flows in the view lifecycle scope. loadStats pulls account
 * statistics from the network, refreshes membership, expiry and promo views, and caches expiry and
 * today's traffic text in Prefs. _binding is set in onCreateView and cleared in onDestroyView.
 * Most code that can run outside that window checks it before touching views.
 */
package app.core

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.VpnService
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import com.google.android.material.button.MaterialButton
import com.elvefen.client.R
import com.elvefen.client.ui.MainActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 首页 —— 连接状态 / 实时速度 / 到期 + 流量 / 各功能入口。
 */
class HomeFragment : Fragment() {

    private val appContext by lazy { requireContext().applicationContext }

    /**
     * Declared as a property initializer because AndroidX requires activity-result launchers to be
     * registered before the fragment is started. connect() runs only when the permission screen
     * returns RESULT_OK.
     */
    val vpnPermission =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) connect()
        }

    /**
     * Non-null only between onCreateView and onDestroyView. The binding getter throws outside that
     * window.
     */
    var _binding: HomeBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        // 逐个查找子视图，缺失时报出对应的资源名
        fun <T : View> required(id: Int): T = ViewBindings.findChildViewById<T>(view, id)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(id)
            )
        // The root must itself be the ScrollView or the cast throws. Every child is looked up
        // here, so a missing ID fails at inflation rather than on first use.
        val b = HomeBinding(
            view as ScrollView,
            btnActivateHome = required<Button>(R.id.btnActivateHome),
            btnBuyHome = required<Button>(R.id.btnBuyHome),
            btnConnInfo = required<TextView>(R.id.btnConnInfo),
            btnDiag = required<TextView>(R.id.btnDiag),
            btnJoinGroup = required<TextView>(R.id.btnJoinGroup),
            btnSmartRoute = required<TextView>(R.id.btnSmartRoute),
            btnToggle = required<MaterialButton>(R.id.btnToggle),
            dotStatus = required<View>(R.id.dotStatus),
            promoBanner = required<TextView>(R.id.promoBanner),
            tvDownload = required<TextView>(R.id.tvDownload),
            tvDownloadTotal = required<TextView>(R.id.tvDownloadTotal),
            tvDuration = required<TextView>(R.id.tvDuration),
            tvExpire = required<TextView>(R.id.tvExpire),
            tvNodeName = required<TextView>(R.id.tvNodeName),
            tvStatus = required<TextView>(R.id.tvStatus),
            tvThemeToggle = required<TextView>(R.id.tvThemeToggle),
            tvToday = required<TextView>(R.id.tvToday),
            tvTotal = required<TextView>(R.id.tvTotal),
            tvTrafficHint = required<TextView>(R.id.tvTrafficHint),
            tvUpdateText = required<TextView>(R.id.tvUpdateText),
            tvUpload = required<TextView>(R.id.tvUpload),
            tvUploadTotal = required<TextView>(R.id.tvUploadTotal),
            updateBanner = required<LinearLayout>(R.id.updateBanner)
        )
        _binding = b
        return view
    }

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?) {

        // The label reflects the stored flag at view creation. The click handler below only flips
        // the stored flag and the app-wide night mode, and leaves the label to be set again the
        // next time the view is created.
        val nightOn = Prefs.get(requireContext()).prefs.getBoolean("night_mode", false)
        binding.tvThemeToggle.text =
            if (nightOn) "🌙 夜间模式" else "☀️ 日间模式"

        binding.tvThemeToggle.setOnClickListener {
            val prefs = Prefs.get(requireContext()).prefs
            val night = !prefs.getBoolean("night_mode", false)
            prefs.edit().putBoolean("night_mode", night).apply()
            AppCompatDelegate.setDefaultNightMode(
                if (night) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
            )
        }
        // 空白或字面 "null" 的到期时间显示为占位符
        val expire = Prefs.get(requireContext()).prefs.getString("stat_expire", null)
            ?.takeIf { it.isNotBlank() && it != "null" } ?: "—"
        // This first shows the cached value. loadStats later replaces it with the membership label
        // and the fresh date.
        binding.tvExpire.text =
            "到期时间：$expire"

        binding.btnToggle.setOnClickListener(ActionClickListener(this, 1))
        binding.btnDiag.setOnClickListener { (activity as? MainActivity)?.openDiagnostics() }
        binding.btnConnInfo.setOnClickListener { (activity as? MainActivity)?.showConnectionInfo() }
        binding.btnSmartRoute.setOnClickListener(ActionClickListener(this, 4))
        binding.btnJoinGroup.setOnClickListener { (activity as? MainActivity)?.openGroup() }

        updateSmartRouteButton()

        binding.btnBuyHome.setOnClickListener { (activity as? MainActivity)?.openPurchase() }
        binding.btnActivateHome.setOnClickListener { (activity as? MainActivity)?.openActivation() }
        binding.promoBanner.setOnClickListener { (activity as? MainActivity)?.openPurchase() }

        // Each collector stops when the view is destroyed. Status and latency both redraw the
        // whole status area, and either speed redraws all four traffic fields.
        viewLifecycleOwner.lifecycleScope.launch { VpnState.status.collect { updateStatus() } }
        viewLifecycleOwner.lifecycleScope.launch { VpnState.latency.collect { updateStatus() } }
        viewLifecycleOwner.lifecycleScope.launch { VpnState.uploadSpeed.collect { updateTraffic() } }
        viewLifecycleOwner.lifecycleScope.launch { VpnState.downloadSpeed.collect { updateTraffic() } }
        viewLifecycleOwner.lifecycleScope.launch {
            VpnState.nodeName.collect { _binding?.tvNodeName?.text = it ?: "—" }
        }
        viewLifecycleOwner.lifecycleScope.launch { loadStats() }
        ScopeUtils.launch(viewLifecycleOwner.lifecycleScope, null, LifecycleBoundTask(this, null), 3)
        ScopeUtils.launch(viewLifecycleOwner.lifecycleScope, null, UpdateCheckTask(this, null), 3)
        // Draws once directly, so the screen reflects the current state before any of the
        // collectors above has run.
        updateStatus()
    }

    /** 拉取账户统计，刷新流量、会员状态、到期时间与推广横幅。 */
    suspend fun loadStats() {
        val result = withContext(Dispatchers.IO) { HttpCall().fetchStats(requireContext()) }
        // A failed request returns here without touching prefs or views, so the cached expiry
        // stays as it was.
        val json = result.getOrNull() ?: return
        val traffic = json.optJSONObject("traffic")
        val expireAt = json.optStringSafe("expire_at")
        val prefs = Prefs.get(requireContext())
        prefs.prefs.edit().putString("stat_expire", expireAt).apply()
        // Views change only while the view exists. The prefs writes before and after this block
        // happen either way.
        _binding?.let { b ->
            b.tvToday.text = formatBytes(traffic?.optLong("today_bytes") ?: 0L)
            b.tvTotal.text = formatBytes(traffic?.optLong("total_bytes") ?: 0L)
            val tier = json.optString("tier", "FREE")
            val expired = json.optBoolean("expired")
            // Only the tier "PAID" counts as paid. Any other tier, or a missing one read as
            // "FREE", is labelled free and split by the expired flag.
            val label = if (tier == "PAID") "付费会员"
            else if (expired) "会员已到期 · 仅免费线路"
            else "免费用户 · 仅免费线路"
            // Keeps at most the first ten characters of the expiry string. An empty value shows a
            // dash.
            val expireDate = expireAt.take(10)
            b.tvExpire.text = label + "　·　到期：" + expireDate.ifEmpty { "—" }
            val promo = json.optJSONObject("promo")
            // 付费用户或推广被关闭时隐藏横幅
            val showPromo = !(tier == "PAID" || promo != null && !promo.optBoolean("enabled", true))
            b.promoBanner.visibility = if (showPromo) View.VISIBLE else View.GONE
            if (showPromo && promo != null) {
                val price = promo.optString("price")
                val period = promo.optString("period")
                // Without a price, the banner points to card-key activation instead of a priced
                // plan.
                b.promoBanner.text = if (price.isNotEmpty())
                    "🚀 $price/$period 按流量计费 · 点此开通"
                else "🚀 卡密开通 · 点此查看"
            }
        }
        // This is the same text as tvToday. It is stored under today_traffic_text even when the
        // view is gone.
        val todayText = formatBytes(traffic?.optLong("today_bytes") ?: 0L)
        Prefs.get(requireContext()).prefs.edit().putString("today_traffic_text", todayText).apply()
    }

    fun updateTraffic() {
        // Speed and session-total emissions can arrive after the view is destroyed, so the method
        // returns early without a binding.
        if (_binding == null) return
        binding.tvUpload.text = formatSpeed(VpnState.uploadSpeed.value)
        binding.tvDownload.text = formatSpeed(VpnState.downloadSpeed.value)
        binding.tvUploadTotal.text = "累计 " + formatBytes(VpnState.sessionUpload.value)
        binding.tvDownloadTotal.text = "累计 " + formatBytes(VpnState.sessionDownload.value)
    }

    fun updateSmartRouteButton() {
        // Reads the setting on each call, so showing the tab again through onHiddenChanged picks
        // up the current value.
        val on = Prefs.get(requireContext()).smartRouteEnabled
        binding.btnSmartRoute.text = if (on) "🧠 智能分流 · 已开启" else "🧠 智能分流 · 关闭"
        binding.btnSmartRoute.setTextColor(Color.parseColor(if (on) "#2FBF71" else "#8A90A6"))
    }

    fun updateStatus() {
        if (_binding == null) return
        val status = VpnState.status.value
        // Status is matched as a plain string. Any value other than the three named ones is drawn
        // grey and labelled as not connected.
        val connected = status == "connected"
        val connecting = status == "connecting"
        val color = Color.parseColor(
            when (status) {
                "connected" -> "#2FBF71"
                "connecting" -> "#F2B544"
                "error" -> "#E5534B"
                else -> "#8B93A5"
            }
        )
        binding.dotStatus.backgroundTintList = ColorStateList.valueOf(color)
        val latency = VpnState.latency.value
        binding.tvStatus.text = when (status) {
            "connected" -> if (latency > 0L) "已连接 · ${latency}ms" else "已连接"
            "connecting" -> "正在连接…"
            "error" -> "连接失败"
            else -> "未连接"
        }
        // The button is disabled only while connecting. Otherwise it reads disconnect when
        // connected and connect in every other state.
        binding.btnToggle.isEnabled = !connecting
        binding.btnToggle.text = if (connected) "断开" else if (connecting) "连接中…" else "连接"
        val error = VpnState.errorMessage.value
        // The message is shown again on every call while the status is error, including calls
        // triggered by latency emissions.
        if (error != null && status == "error") showToast(error)
    }

    fun connect() {
        // The stored node name is published before the connection starts, so the nodeName
        // collector updates the label.
        VpnState.setNodeName(Prefs.get(requireContext()).prefs.getString("node_name", null))
        viewLifecycleOwner.lifecycleScope.launch { connectNode() }
    }

    fun showToast(message: String) {
        // context is null once the fragment is detached, and the toast is then skipped.
        val context = context ?: return
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /** Tab switching back to home: the status line and speeds show the current state. */
    fun refreshState() {
        updateStatus()
        updateTraffic()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Skipped while hidden or after the view is destroyed, because updateSmartRouteButton
        // reads the non-null binding.
        if (!hidden && _binding != null) updateSmartRouteButton()
    }

    companion object {

        /** [loadStats] for the hand-written state machines, which call it with their continuation. */
        @JvmStatic
        fun refreshTraffic(host: HomeFragment, continuation: Continuation<Unit>): Any? =
            suspend { host.loadStats() }.startCoroutineUninterceptedOrReturn(continuation)

        fun formatBytes(bytes: Long): String {
            // Zero and negative counts both give "0 B".
            if (bytes <= 0L) return "0 B"
            val units = arrayOf("B", "KB", "MB", "GB", "TB")
            var value = bytes.toDouble()
            var i = 0
            // Stops at TB, index 4. Larger values stay in TB with a number above 1024, e.g. 1024⁵
            // bytes gives "1024.00 TB".
            while (value >= 1024.0 && i < 4) {
                value /= 1024
                i++
            }
            // Example: 512 gives "512 B", and 1536 divides once to 1.5, giving "1.50 KB".
            // Formatting uses the default locale, so the decimal separator can differ.
            return if (i == 0) "$bytes B" else String.format("%.2f %s", value, units[i])
        }

        /**
         * Example: 2048 gives "2.00 KB/s", and 0 or less gives "0 B/s".
         */
        fun formatSpeed(bytes: Long): String =
            if (bytes <= 0L) "0 B/s" else formatBytes(bytes) + "/s"
    }
}
