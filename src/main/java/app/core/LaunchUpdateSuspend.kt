/*
 * Collects release events for as long as the fragment's lifecycle scope lives, skipping null
 * releases and any emitted while detached.
 */
package app.core

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/** 在 HomeFragment 的生命周期内持续收集更新事件，收到新版本时弹出更新提示。 */
fun HomeFragment.launchUpdateSuspend() {
    lifecycleScope.launch {
        UpdateEvents.releases.collect { release ->
            if (release != null && isAdded) {
                UpdateManager.showUpdateDialog(requireActivity(), release, true)
            }
        }
    }
}
