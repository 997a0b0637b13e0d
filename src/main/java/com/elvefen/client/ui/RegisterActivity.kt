/*
 * Registration screen: a send-code request delivers the e-mail code, then the register request
 * signs the user up and moves on to MainActivity. Both requests run on the IO dispatcher and
 * disable their button meanwhile. A failed send re-enables the button and toasts the error. A
 * successful send toasts the panel's message, or a fixed fallback text when that is empty, and
 * starts a CodeTimer on the send button. A successful register clears the task, so Back cannot
 * reach login or registration.
 */
package com.elvefen.client.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.core.ApiClient
import app.core.ButtonHolder
import app.core.CallResult
import app.core.CodeTimer
import app.core.EmptyMarker
import app.core.FailureResult
import app.core.SendCodeContinuation
import com.elvefen.client.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** E-mail with a code, username and password; a registered user goes on to the main screen. */
class RegisterActivity : AppCompatActivity() {
    /**
     * Public and lazy: the client is built only on the first register, with this activity as
     * context.
     */
    @JvmField val apiClientLazy: Lazy<ApiClient> = lazy { ApiClient.LOCK.getInstance(this) }
    private lateinit var etEmail: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        etEmail = findViewById(R.id.etEmail)
        findViewById<View>(R.id.btnSendCode).setOnClickListener { sendCode(it) }
        findViewById<View>(R.id.btnRegister).setOnClickListener { register(it) }
    }

    private fun sendCode(button: View) {
        button.isEnabled = false
        val email = etEmail.text.toString().trim()
        lifecycleScope.launch {
            // SendCodeContinuation is invoked directly with this coroutine scope and a null
            // continuation. Its return is read as a CallResult whose value is either a
            // FailureResult or the panel's JSON answer.
            val result = withContext(Dispatchers.IO) { SendCodeContinuation(this@RegisterActivity, email, null).invoke(this, null) as CallResult }
            val outcome = result.value
            if (outcome is FailureResult) {
                // Only a failure re-enables the button here; after a success it is left disabled
                // and handed to CodeTimer.
                button.isEnabled = true
                EmptyMarker.showToast(this@RegisterActivity, EmptyMarker.errorMessage(outcome.exception))
            } else {
                EmptyMarker.showToast(this@RegisterActivity, (outcome as JSONObject).optString("message").ifEmpty { "验证码已发送" })
                // This screen has no progress view, so the holder gets null for it.
                CodeTimer(ButtonHolder(button, null), this@RegisterActivity).start()
            }
        }
    }

    private fun register(button: View) {
        val email = etEmail.text.toString().trim()
        // Only etEmail is cached; the other fields are looked up on each submit, and only the
        // password is left untrimmed.
        val code = findViewById<EditText>(R.id.etCode).text.toString().trim()
        val username = findViewById<EditText>(R.id.etUsername).text.toString().trim()
        val password = findViewById<EditText>(R.id.etPassword).text.toString()
        button.isEnabled = false
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) { runCatching { apiClientLazy.value.register(email, code, username, password) } }
            button.isEnabled = true
            result.onSuccess {
                // Same flags as the unauthorized restart in MainActivity, so the new task holds
                // only MainActivity; register stores the token, as ApiClientTest checks, so
                // MainActivity starts logged in.
                startActivity(Intent(this@RegisterActivity, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
                finish()
            }.onFailure { EmptyMarker.showToast(this@RegisterActivity, EmptyMarker.errorMessage(it)) }
        }
    }
}
