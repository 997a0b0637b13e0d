/*
 * A suspend block that, when invoked, runs UpdateManager's check against the fragment's host
 * activity.
 */
package app.core

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** The profile's check-update button, run as a coroutine block (the completion comes from launch). */
internal class CheckUpdateAction(private val fragment: AccountHost, completion: Continuation<Unit>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        // requireActivity throws if the fragment is detached.
        val ctx = fragment.requireActivity()
        UpdateManager.checkAndShow(ctx)
    }
}
