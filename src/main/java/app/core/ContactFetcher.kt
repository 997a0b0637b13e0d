/*
 * Fetches the administrator contact on the IO dispatcher and shows it in a dialog, falling back to
 * a fixed hint.
 */
package app.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 联系管理员：拉取联系方式并弹窗展示。 */
class ContactFetcher(private val fragment: AccountHost) {

    suspend fun fetch() {
        val data = withContext(Dispatchers.IO) { HttpCall().fetchContact(fragment.requireContext()) }
        // A failed call, a missing field and an empty string all become "" and so show the
        // fallback hint.
        val contact = data.getOrNull()?.optString("contact", "") ?: ""
        androidx.appcompat.app.AlertDialog.Builder(fragment.requireContext())
            .setTitle("联系管理员")
            .setMessage(contact.ifEmpty { "管理员暂未填写联系方式，请通过你的获取渠道联系。" })
            .setPositiveButton("我知道了", null)
            .show()
    }
}
