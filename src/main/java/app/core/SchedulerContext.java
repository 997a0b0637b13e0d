package app.core;

/** The context a scheduled task runs in. */
public final class SchedulerContext {
}
