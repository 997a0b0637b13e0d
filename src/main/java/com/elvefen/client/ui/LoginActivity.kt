/*
 * Entry screen that either hands off at once to MainActivity when a non-empty access token is
 * stored, or shows a username and password form. The form's request runs on the IO dispatcher, and
 * a failure is shown as a toast. The stored night-mode flag is applied on every start, before the
 * activity is created. A forgot-password dialog chains a code-sending action and a reset action
 * that share one button holder. The send action also gets a timer holder whose timer is cancelled
 * when the dialog is dismissed, and the reset path can call back into fillLogin to prefill the
 * form.
 */
package com.elvefen.client.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.lifecycleScope
import app.core.ApiClient
import app.core.ButtonHolder
import app.core.EmptyMarker
import app.core.FormDialog
import app.core.NodeClickHandler
import app.core.PasswordResetAction
import app.core.Prefs
import app.core.SendCodeAction
import app.core.TimerHolder
import com.elvefen.client.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The launcher: log in, or go on at once when a token is stored. */
class LoginActivity : AppCompatActivity(), NodeClickHandler {
    private val api by lazy { ApiClient.LOCK.getInstance(this) }
    private lateinit var etUsername: EditText
    private lateinit var etPassword: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        // Applied before super.onCreate so the activity is created in the stored mode; an unset
        // preference means day.
        val night = Prefs.get(this).prefs.getBoolean("night_mode", false)
        AppCompatDelegate.setDefaultNightMode(
            if (night) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        )
        super.onCreate(savedInstanceState)
        // Only a non-empty token skips the form. On that path the layout is never set and the
        // lateinit fields stay unset, so nothing reached from here may touch them.
        if (!Prefs.get(this).prefs.getString("access_token", null).isNullOrEmpty()) {
            openMain()
            return
        }
        setContentView(R.layout.activity_login)
        etUsername = findViewById(R.id.etUsername)
        etPassword = findViewById(R.id.etPassword)
        findViewById<View>(R.id.btnLogin).setOnClickListener { login(it) }
        findViewById<View>(R.id.tvRegister).setOnClickListener { startActivity(Intent(this, RegisterActivity::class.java)) }
        findViewById<View>(R.id.tvForgot).setOnClickListener { showResetDialog() }
    }

    /**
     * The username is trimmed but the password is sent as typed. The button stays disabled until
     * the call returns either way, which blocks a second submit, and runCatching turns any thrown
     * error into the toast instead of a crash.
     */
    private fun login(button: View) {
        val username = etUsername.text.toString().trim()
        val password = etPassword.text.toString()
        button.isEnabled = false
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) { runCatching { api.login(username, password) } }
            button.isEnabled = true
            result.onSuccess { openMain() }
                .onFailure { EmptyMarker.showToast(this@LoginActivity, EmptyMarker.errorMessage(it)) }
        }
    }

    private fun openMain() {
        // finish() removes the login screen, so Back from the main screen does not come here.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun showResetDialog() {
        val dialog = FormDialog(this)
        // Both actions get this one holder, which wraps the dialog's send button and progress
        // view.
        val holder = ButtonHolder(dialog.btnSendCode, dialog.progress)
        val timerHolder = TimerHolder()
        dialog.btnSendCode.setOnClickListener {
            // Disabled at once, so a second tap cannot send another code while the request is out.
            it.isEnabled = false
            val email = dialog.etEmail.text.toString().trim()
            lifecycleScope.launch { SendCodeAction(api, email, timerHolder, this@LoginActivity, holder).run() }
        }
        dialog.btnReset.setOnClickListener {
            // Progress shows before the reset starts. The field values are read now on the main
            // thread, so later edits do not change this request.
            dialog.progress.visibility = View.VISIBLE
            val email = dialog.etEmail.text.toString().trim()
            val code = dialog.etCode.text.toString().trim()
            val password = dialog.etNewPassword.text.toString()
            lifecycleScope.launch {
                // LoginActivity goes in twice; it is also the NodeClickHandler that provides
                // fillLogin.
                PasswordResetAction(holder, api, email, code, password, dialog, this@LoginActivity, this@LoginActivity).run()
            }
        }
        // The safe call covers a timer that was never set.
        dialog.setOnDismissListener { timerHolder.timer?.cancel() }
        dialog.show()
    }

    /** The reset dialog's "去登录": the username goes into the form, the password is typed anew. */
    override fun fillLogin(username: String) {
        etUsername.setText(username)
        etPassword.setText("")
        // Focus moves to the emptied password field, the only one left to fill.
        etPassword.requestFocus()
    }
}
