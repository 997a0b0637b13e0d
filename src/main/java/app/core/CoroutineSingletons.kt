/*
 * Exposes Kotlin's COROUTINE_SUSPENDED marker as a static field that Java code can read.
 */
package app.core

object CoroutineSingletons {
    /** The marker a suspending call returns when it will resume its continuation later. */
    @JvmField
    val COROUTINE_SUSPENDED: Any = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
}
