/*
 * Sends a password reset on the IO dispatcher and hides the progress bar on either outcome. On
 * success it closes the form and shows a dialog naming the account; on failure it toasts the error
 * message.
 */
package app.core

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import com.elvefen.client.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PasswordResetAction(
    private val progressHolder: ButtonHolder,
    private val api: ApiClient,
    private val email: String,
    private val code: String,
    private val newPassword: String,
    private val dialog: FormDialog,
    private val context: Context,
    private val listener: NodeClickHandler,
) {
    suspend fun run() {
        val result = withContext(Dispatchers.IO) { runCatching { api.resetPassword(email, code, newPassword) } }
        (progressHolder.progressBar as ProgressBar).visibility = View.GONE
        result.map { resp ->
            val username = resp.optString("username")
            dialog.dismiss()
            InfoDialog(context).apply {
                params.title = context.getString(R.string.reset_ok_title)
                params.message = context.getString(R.string.reset_ok_body, username)
                // The positive button passes the username on to the listener through
                // ActivateListener with the value 3.
                setPositiveButton("去登录", ActivateListener(listener, 3, username))
            }.show()
        }.onFailure {
            EmptyMarker.showToast(context, EmptyMarker.errorMessage(it))
        }
    }
}
