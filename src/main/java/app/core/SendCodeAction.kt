/*
 * Requests a verification code for the email on the IO dispatcher. Success toasts the server
 * message, or a default, and restarts the countdown; failure re-enables the send button and toasts
 * the error.
 */
package app.core

import android.content.Context
import android.widget.Button
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SendCodeAction(
    private val api: ApiClient,
    private val email: String,
    private val timerHolder: TimerHolder,
    private val context: Context,
    private val buttonHolder: ButtonHolder,
) {
    suspend fun run() {
        val result = withContext(Dispatchers.IO) { runCatching { api.sendCode(email) } }
        result.map { resp ->
            val msg = resp.optString("message").ifEmpty { "验证码已发送" }
            EmptyMarker.showToast(context, msg)
            // The earlier countdown is cancelled so it does not keep running beside the new one.
            timerHolder.timer?.cancel()
            timerHolder.timer = CodeTimer(buttonHolder, context).start()
        }.onFailure {
            (buttonHolder.sendCodeButton as Button).isEnabled = true
            EmptyMarker.showToast(context, EmptyMarker.errorMessage(it))
        }
    }
}
