/*
 * Runs UpdateManager.checkForUpdate with the fragment's context and, given a ReleaseInfo, shows
 * the update banner with its version name and a click listener. Label 0 starts the check with this
 * as the continuation. If the check suspends, the ReleaseInfo arrives later through resumeWith at
 * label 1. Both branches are wrapped in runCatching, so a thrown error, a failure result or a
 * value of the wrong type all become null.
 */
package app.core

import android.content.Context
import android.view.View
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope

class UpdateCheckTask(
    val host: HomeFragment,
    completion: Continuation<Unit>?
) : SuspendedLambda(completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    var label = 0
    var scope: Any? = null

    override operator fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        return create(scope, continuation).resumeWith(Unit)
    }

    override fun create(scope: Any?, continuation: Continuation<Unit>?): UpdateCheckTask {
        return UpdateCheckTask(host, continuation).apply { this.scope = scope }
    }

    override fun resumeWith(result: Any?): Any? {
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        // 检查失败时不提示更新
        val info: ReleaseInfo? = when (label) {
            0 -> {
                result.throwOnFailure()
                runCatching {
                    // requireContext throws when the fragment has no context, and runCatching
                    // turns that into null.
                    val context: Context = host.requireContext()
                    // The label is set before starting the check, so a suspended check resumes in
                    // branch 1.
                    label = 1
                    val checked = suspend { UpdateManager.checkForUpdate(context, false) }.startCoroutineUninterceptedOrReturn(this)
                    // This return leaves resumeWith itself, because runCatching's lambda is
                    // inline.
                    if (checked === suspended) return suspended
                    checked as ReleaseInfo
                }.getOrNull()
            }
            1 -> runCatching {
                result.throwOnFailure()
                // A result that is not a ReleaseInfo fails the cast, which also becomes null.
                result as ReleaseInfo
            }.getOrNull()
            else -> error("call to 'resume' before 'invoke' with coroutine")
        }
        if (info != null) {
            // A null binding, meaning the view is gone, skips the banner update.
            host._binding?.apply { updateBanner.visibility = View.VISIBLE; tvUpdateText.text = "\u53d1\u73b0\u65b0\u7248\u672c ${info.versionName}，点击更新"; updateBanner.setOnClickListener(UpdateBannerClickListener(host, 1, info)) }
        }
        return Unit
    }
}
