/*
 * A coroutine block for the rules tab. It queries the package manager for launcher activities on
 * the IO dispatcher, then replaces the fragment's app list and refreshes the adapter back on the
 * caller's context.
 */
package app.core

import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** Fills the rules tab with the launchable apps other than this one, by label. */
class AppsLoader(private val fragment: RulesFragment, completion: Continuation<Unit>?) :
    (CoroutineScope, Continuation<Unit>) -> Any? {

    /**
     * The block starts in the caller's coroutine without a dispatch, and returns
     * COROUTINE_SUSPENDED while withContext is waiting.
     */
    override fun invoke(scope: CoroutineScope, completion: Continuation<Unit>): Any? =
        suspend { load() }.startCoroutineUninterceptedOrReturn(completion)

    private suspend fun load() {
        val context = fragment.requireContext().applicationContext
        val apps = withContext(Dispatchers.IO) {
            val pm = context.packageManager
            val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            // An app with several launcher activities would otherwise appear once per activity, so
            // distinctBy keeps the first one for each package. Sorting on lowercased labels keeps
            // "zoom" and "Zoom" next to each other.
            pm.queryIntentActivities(launcher, 0)
                .filter { it.activityInfo.packageName != context.packageName }
                .distinctBy { it.activityInfo.packageName }
                .map { AppEntry(it.activityInfo.packageName, it.loadLabel(pm).toString(), it.loadIcon(pm)) }
                .sortedBy { it.label.lowercase() }
        }
        // This code runs after withContext has returned, on the caller's context, which must be
        // the main thread for the adapter notify.
        fragment.allApps.clear()
        fragment.allApps.addAll(apps)
        fragment.adapter.notifyDataSetChanged()
    }
}
