/*
 * Holds the shared initial state a JobHandle starts in: active, with no node list.
 */
package app.core

/** The states a job's state field takes besides its nodes. */
object JobStates {
    /** An active job with no completion nodes. */
    @JvmField val EMPTY_ACTIVE: Any = object : NodeOwner {
        override val isActive: Boolean get() = true
        override val list: ListHead? get() = null
        override fun toString() = "Empty{Active}"
    }
}
