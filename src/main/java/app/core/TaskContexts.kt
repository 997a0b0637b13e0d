package app.core

/** Shared constants of the dispatch copies. */
object TaskContexts {
    /** The context of tasks that don't block. */
    @JvmField val nonBlockingContext = SchedulerContext()
}
