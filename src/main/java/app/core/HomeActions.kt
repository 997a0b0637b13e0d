package app.core

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** Diagnostics: the connection log. */
object HomeActions {
    @JvmStatic
    fun showDiagnostics(context: Context) {
        val lines = VpnState.logs.value
        AlertDialog.Builder(context)
            .setTitle("诊断日志")
            .setMessage(if (lines.isEmpty()) "暂无日志" else lines.joinToString("\n"))
            .setPositiveButton("关闭", null)
            .show()
    }
}
