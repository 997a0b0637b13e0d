/*
 * Fetches announcements on the IO dispatcher and shows them all together in one dialog. If the
 * fetch fails, the array is missing or the list is empty, it returns quietly without showing
 * anything.
 */
package app.core

import androidx.appcompat.app.AlertDialog
import com.elvefen.client.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun showAnnouncements(activity: MainActivity) {
    val data = withContext(Dispatchers.IO) { HttpCall().fetchAnnouncements(activity).getOrNull() } ?: return
    val arr = data.optJSONArray("announcements") ?: return
    if (arr.length() == 0) return

    // 任一公告要求强制展示时，对话框不可取消
    val forceDisplay = (0 until arr.length()).any { 
        arr.getJSONObject(it).optBoolean("force_display") 
    }

    val text = buildString {
        for (i in 0 until arr.length()) {
            val ann = arr.getJSONObject(i)
            if (i > 0) append("\n\n")
            // Each entry is shown as a bracketed title followed by its content, with a blank line
            // between entries.
            append("【${ann.optString("title")}】\n${ann.optString("content")}")
        }
    }

    AlertDialog.Builder(activity)
        .setTitle("系统公告")
        .setMessage(text.trim())
        .setCancelable(!forceDisplay)
        .setPositiveButton("我知道了", null)
        .create().apply {
            setCanceledOnTouchOutside(!forceDisplay)
            show()
        }
}
