package app.core

import android.content.Intent
import android.widget.Toast
import com.elvefen.client.ui.LoginActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LogoutAction(private val fragment: AccountHost) {
    suspend fun run() {
        // Runs before Prefs.clear(); a failed revoke (panel unreachable, login already revoked)
        // is passed over, so the logout goes on.
        withContext(Dispatchers.IO) { runCatching { fragment.revokeSession() } }
        Prefs.get(fragment.requireContext()).clear()
        Toast.makeText(fragment.requireContext(), "已退出登录", Toast.LENGTH_SHORT).show()
        // CLEAR_TASK plus NEW_TASK drops the back stack, so Back can't return here.
        fragment.startActivity(
            Intent(fragment.requireContext(), LoginActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        fragment.requireActivity().finish()
    }
}
