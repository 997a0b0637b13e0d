/*
 * Runs one of several home-screen actions, picked by the integer given at construction, whenever
 * the bound view is clicked. Every branch gets its context, view lifecycle scope, VPN permission
 * launcher and toast helper from the fragment. The branches work independently and share no state,
 * apart from the VPN status string that both the connect branch and the smart-route branch read.
 * Any value outside 0 to 7 falls through to the promo branch.
 */
package app.core

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.VpnService
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.elvefen.client.vpn.VlessVpnService
import kotlinx.coroutines.launch

/**
 * The action value is fixed for the life of the listener, so each clicked view needs its own
 * instance.
 */
class ActionClickListener(val fragment: HomeFragment, val action: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
                        when (action) {
                            0 -> { // ===== 夜间模式 =====
                                val prefs = fragment.requireContext()
                                    .getSharedPreferences("mm", Context.MODE_PRIVATE)
                                // The stored flag is inverted, and a missing key counts as false,
                                // so the first click turns night mode on.
                                val night = !prefs.getBoolean("night_mode", false)
                                prefs.edit().putBoolean("night_mode", night).apply()
                                // apply() updates the in-memory preferences at once, so the
                                // recreated activity already reads the new value even if the disk
                                // write has not finished.
                                fragment.requireActivity().recreate()
                            }
                            1 -> { // ===== 一钮：连接 / 断开 =====
                                // The status is compared as a plain string. Any value other than
                                // "connected" or "connecting", including null, takes the connect
                                // path.
                                val state = VpnState.status.value
                                if (state == "connected") {
                                    VlessVpnService.stop(fragment.requireContext())
                                } else if (state == "connecting") {
                                    fragment.showToast("正在连接，请稍候…")
                                } else {
                                    // 引导「忽略电池优化」，锁屏保活（只问一次、可跳过，不阻断连接）
                                    fragment.context?.let { ctx ->
                                        val pm = ctx.getSystemService(PowerManager::class.java)
                                        // The prompt is offered only when PowerManager is
                                        // available and the app is not already exempt from battery
                                        // optimization.
                                        if (pm != null && !pm.isIgnoringBatteryOptimizations(ctx.packageName)) {
                                            val sp = ctx.getSharedPreferences("ui_flags", Context.MODE_PRIVATE)
                                            // The flag is saved before the dialog is shown, so the
                                            // prompt appears at most once, even if the user
                                            // dismisses it. The dialog does not wait for an
                                            // answer, so the connect steps below run straight
                                            // away.
                                            if (!sp.getBoolean("battery_asked", false)) {
                                                sp.edit().putBoolean("battery_asked", true).apply()
                                                AlertDialog.Builder(ctx)
                                                    .setTitle("锁屏也保持连接")
                                                    .setMessage("手机休眠后系统会暂停后台网络，可能出现「锁屏一会儿就没网 / 断线」。\n\n" +
                                                        "建议点「去设置」，允许本应用「忽略电池优化」。")
                                                    .setPositiveButton("去设置") { _, _ ->
                                                        try {
                                                            // The app first tries the battery optimization list.
                                                            // If no activity handles that intent, it falls back
                                                            // to the battery saver page. If that also throws,
                                                            // the error is ignored.
                                                            ctx.startActivity(
                                                                Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                                                            )
                                                        } catch (e: Exception) {
                                                            try { ctx.startActivity(Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS)) }
                                                            catch (e2: Exception) { /* 无法打开系统页，忽略 */ }
                                                        }
                                                    }
                                                    .setNegativeButton("以后再说", null)
                                                    .show()
                                            }
                                        }
                                    }
                                    // prepare returns an Intent when the user still has to approve
                                    // the VPN and null once consent exists. That choice decides
                                    // between asking for permission and connecting directly.
                                    val prep = VpnService.prepare(fragment.requireContext())
                                    if (prep != null) {
                                        fragment.vpnPermission.launch(prep)
                                    } else {
                                        fragment.connect()
                                    }
                                }
                            }
                            2 -> {
                                HomeActions.showDiagnostics(fragment.requireContext())
                            }
                            3 -> { // ===== 连接详情：状态 / 节点 / 今日·累计流量 / 会话 =====
                                val ctx = fragment.requireContext()
                                // Work launched from the dialog listeners uses the view lifecycle
                                // scope, so it is cancelled when the fragment's view is destroyed.
                                val scope = fragment.viewLifecycleOwner.lifecycleScope
                                val binding = com.elvefen.client.databinding.DialogConnInfoBinding
                                    .inflate(android.view.LayoutInflater.from(ctx))

                                val dialog = AlertDialog.Builder(ctx)
                                    .setTitle("连接信息")
                                    .setView(binding.root)
                                    .setPositiveButton("关闭", null)
                                    .setNeutralButton("断开") { _, _ -> }
                                    .create()
                                val session = ConnInfoSession(0)
                                // The same session object goes to the show listener and to the
                                // dismiss listener below. Its stop call on dismiss ties its
                                // lifetime to the dialog.
                                dialog.setOnShowListener(ConnInfoShowListener(dialog, session, scope, ctx, binding))
                                dialog.setOnDismissListener { session.stop() }
                                dialog.show()
                            }

                            4 -> { // ===== 智能分流开关 =====
                                val s = Prefs.get(fragment.requireContext())
                                // The negation of the current smartRouteEnabled value is written
                                // under the "smart_route" key.
                                s.prefs.edit().putBoolean("smart_route", !s.smartRouteEnabled).apply()
                                fragment.updateSmartRouteButton()
                                // When connected, the service is stopped and then connect is
                                // called, so the new setting takes effect at once. Otherwise only
                                // a toast is shown.
                                if (VpnState.status.value == "connected") {
                                    fragment.showToast(if (s.smartRouteEnabled) "智能分流已开启，正在重连…" else "智能分流已关闭，正在重连…")
                                    VlessVpnService.stop(fragment.requireContext())
                                    fragment.connect()
                                } else {
                                    fragment.showToast(if (s.smartRouteEnabled) "智能分流已开启，连接后生效" else "智能分流已关闭")
                                }
                            }

                            5 -> { // ===== 问题反馈群 =====
                                val ctx = fragment.requireContext()
                                val pm = ctx.packageManager
                                // Candidates are tried in order: the app deep link first, then the
                                // web link as a fallback.
                                val tgCandidates = listOf(
                                    "tg://resolve?domain=examplegroup",
                                    "https://t.me/examplegroup",
                                )
                                for (c in tgCandidates) {
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(c))
                                    // A failing query is treated the same as finding no handler.
                                    val resolved = runCatching { pm.queryIntentActivities(intent, 0) }
                                        .getOrDefault(emptyList())
                                    if (resolved.isEmpty()) continue
                                    // 多个 Telegram 客户端 → 弹系统选择器
                                    val ok = runCatching {
                                        // When more than one app can handle the link, a chooser is
                                        // shown. With exactly one, the link opens directly.
                                        if (resolved.size > 1)
                                            fragment.startActivity(Intent.createChooser(intent, "选择 Telegram 客户端打开"))
                                        else
                                            fragment.startActivity(intent)
                                    }.isSuccess
                                    // The loop ends at the first candidate that has a handler. If
                                    // starting it fails, a toast is shown and the next candidate
                                    // is not tried.
                                    if (ok) return
                                    fragment.showToast("打开失败，请手动搜索 @examplegroup")
                                    return
                                }
                                // 无可用 TG 客户端 → 复制群链接 + 提示
                                runCatching {
                                    (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                                        .setPrimaryClip(ClipData.newPlainText("examplegroup", "https://t.me/examplegroup"))
                                }
                                // This point is reached only when no candidate resolved. The toast
                                // is shown even if the clipboard copy threw.
                                fragment.showToast("已复制群链接，装好 Telegram 后粘贴打开：@examplegroup")
                            }

                            6 -> { // ===== 工作线程执行 =====
                                // Each click starts a new plain thread. Nothing here stops a
                                // second task from running alongside an earlier one.
                                Thread(BackgroundTask(8, fragment)).start()
                            }

                            7 -> { // ===== 激活卡密 =====
                                // A new EditText is created for each dialog, so input never
                                // carries over between openings.
                                val input = EditText(fragment.requireContext())
                                input.hint = "MMxxxxxxxxxxxxxxx"
                                AlertDialog.Builder(fragment.requireContext())
                                    .setTitle("激活卡密")
                                    .setMessage("把你买到的卡密填进来（MM 开头的一串），确认后立刻到账。")
                                    .setView(input)
                                    .setPositiveButton("激活") { _, _ ->
                                        CardKeyActivation.redeemAndSync(fragment.requireContext(), input.text?.toString().orEmpty())
                                    }
                                    .setNegativeButton("取消", null)
                                    .show()
                            }

                            else -> {
                                val ctx = fragment.requireContext()
                                // The context is captured before launching. The suspend call is
                                // cancelled along with the view lifecycle scope.
                                fragment.viewLifecycleOwner.lifecycleScope.launch { ctx.showPromoInfo() }
                            }
                        }
    }
}
