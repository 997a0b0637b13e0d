package app.core

import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlinx.coroutines.ThreadContextElement

/** Holds a reusable continuation's slot while a suspension claims it. */
@JvmField val REUSABLE_CLAIMED = NamedMarker("REUSABLE_CLAIMED", 3)

/** A continuation resumed through a dispatch, with the thread context element of its context. */
class DispatchedContinuationImpl<in T>(
    @JvmField val continuation: Continuation<T>,
) : Continuation<T> by continuation {
    @JvmField val countOrElement: Any? =
        continuation.context.fold<Any?>(null) { found, element -> found ?: element as? ThreadContextElement<*> }
    @JvmField val _reusableCancellableContinuation = AtomicReference<Any?>()
}
