/*
 * Fetches announcements on the IO dispatcher and shows them all in one dialog, each as a bracketed
 * title followed by its content, or a fallback notice when none arrive.
 */
package app.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 公告弹窗：拉取公告，全部拼接后展示。 */
class AnnouncementsFetcher(private val fragment: AccountHost) {

    suspend fun fetch() {
        val data = withContext(Dispatchers.IO) { HttpCall().fetchAnnouncements(fragment.requireContext()) }
        val list = data.getOrNull()?.optJSONArray("announcements")
        val content = buildString {
            // A failed call, a missing array and an empty array all lead to the fallback text.
            if (list != null && list.length() > 0) {
                for (i in 0 until list.length()) {
                    val a = list.getJSONObject(i)
                    // Every entry ends with a blank line, and trim() below removes the last one.
                    append("【").append(a.optString("title")).append("】\n").append(a.optString("content")).append("\n\n")
                }
            } else append("暂无公告")
        }
        androidx.appcompat.app.AlertDialog.Builder(fragment.requireContext())
            .setTitle("公告")
            .setMessage(content.trim())
            .setPositiveButton("我知道了", null)
            .show()
    }
}
