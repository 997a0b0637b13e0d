/*
 * Runs LifecycleStartedTask through repeatOnLifecycle(STARTED) on the fragment's view lifecycle.
 * The block starts each time that lifecycle reaches STARTED and is cancelled when it drops below.
 * If the lifecycle is already DESTROYED, the task finishes with Unit at once. Label 1 is set
 * before starting, so a later resume lands in the branch that only checks the result.
 */
package app.core

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope

class LifecycleBoundTask(
    val fragment: HomeFragment,
    completion: Continuation<Unit>?
) : SuspendedLambda(completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    var label = 0

    override operator fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        return create(scope, continuation).resumeWith(Unit)
    }

    override fun create(scope: Any?, continuation: Continuation<Unit>?): LifecycleBoundTask {
        // No scope is kept, because the block takes its scope from repeatOnLifecycle.
        return LifecycleBoundTask(fragment, continuation)
    }

    override fun resumeWith(result: Any?): Any? {
        val coroutineState = CoroutineSingletons.COROUTINE_SUSPENDED
        when (this.label) {
            // 阶段 0：协程刚启动
            0 -> {
                result.throwOnFailure()

                // 1. 获取生命周期持有者
                val lifecycleOwner = fragment.viewLifecycleOwner
                // Created with a null completion, so it only runs as the block passed to
                // repeatOnLifecycle. The cast below requires it to be usable as a suspend
                // CoroutineScope block.
                val startedTask = LifecycleStartedTask(fragment, null)

                // 2. 将挂起点推进到 1
                this.label = 1

                // 3. 取得生命周期
                val lifecycle = lifecycleOwner.lifecycle

                // 4. 生命周期未销毁时才启动重复块，否则直接结束
                val outcome: Any? = if (lifecycle.currentState != Lifecycle.State.DESTROYED) {
                    @Suppress("UNCHECKED_CAST")
                    val block = startedTask as suspend CoroutineScope.() -> Unit
                    // Passing this as the completion makes repeatOnLifecycle's eventual result
                    // resume this object. That call returns only once the lifecycle reaches
                    // DESTROYED.
                    val started = suspend { lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED, block) }
                        .startCoroutineUninterceptedOrReturn(this)
                    // Any result other than COROUTINE_SUSPENDED collapses to Unit, so only
                    // suspension is passed up.
                    if (started !== coroutineState) Unit else started
                } else {
                    Unit
                }
                if (outcome === coroutineState) {
                    return coroutineState
                }
            }
            // 阶段 1：挂起等待被唤醒完成
            1 -> {
                // An exception from repeatOnLifecycle arrives here as a failure result and is
                // rethrown.
                result.throwOnFailure()
            }
            else -> {
                error("call to 'resume' before 'invoke' with coroutine")
            }
        }
        return Unit
    }
}
