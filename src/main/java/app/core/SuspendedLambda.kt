/*
 * Adapts Kotlin's Continuation contract to hand-written state machines. resumeWith(Result) may
 * pass the step to the context's dispatcher. step then unwraps the Result and runs the subclass's
 * resumeWith(Any?). Finally it resumes the completion with a failure or with Unit.
 */
package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Base of the hand-written coroutine state machines. It keeps the completion; a suspending call
 * made with `this` resumes it through [resumeWith], which runs the next step of the subclass, and
 * once a step returns a value other than COROUTINE_SUSPENDED the completion gets it. A step resumed
 * after a suspension runs on the dispatcher of [context], as a Kotlin suspend lambda's step does.
 */
abstract class SuspendedLambda(@JvmField val completion: Continuation<Unit>?) : Continuation<Any?> {
    /**
     * Without a completion the context is empty, so no dispatcher is found and steps run on the
     * resuming thread.
     */
    override val context: CoroutineContext
        get() = completion?.context ?: EmptyCoroutineContext

    abstract fun create(scope: Any?, continuation: Continuation<Unit>?): SuspendedLambda

    abstract fun resumeWith(result: Any?): Any?

    override fun resumeWith(result: Result<Any?>) {
        val dispatcher = context[ContinuationInterceptor] as? kotlinx.coroutines.CoroutineDispatcher
        if (dispatcher != null && dispatcher.isDispatchNeeded(context)) {
            dispatcher.dispatch(context, Runnable { step(result) })
        } else {
            step(result)
        }
    }

    private fun step(result: Result<Any?>) {
        val outcome = try {
            // A failure is passed on as a FailureResult, so the subclass's throwOnFailure rethrows
            // it inside its own step.
            resumeWith(result.getOrElse { FailureResult(it) })
        } catch (t: Throwable) {
            completion?.resumeWith(Result.failure(t))
            return
        }
        // The completion receives Unit, not the step's value; a step that suspended leaves the
        // completion untouched until the next resume.
        if (outcome !== CoroutineSingletons.COROUTINE_SUSPENDED) completion?.resumeWith(Result.success(Unit))
    }
}

/** Throws the exception a resumed step carries, as Kotlin's Result does. */
fun Any?.throwOnFailure() = XrayConfigUtils.throwOnFailure(this)
