package app.core;

/** Keeps the last lifecycle event that was dispatched. */
public final class EventRegistry {
    public LifecycleEvent current;

    public void dispatch(LifecycleEvent event) {
        this.current = event;
    }
}
