package app.core

internal class AuthPromptAction(private val fragment: AccountHost) {
    suspend fun run() {
        // requireActivity throws if the fragment is detached.
        val ctx = fragment.requireActivity()
        UpdateManager.checkAndShow(ctx)
    }
}
