/*
 * A callback interface for transition events: items added and removed, transition end, close and
 * reset.
 */
package app.core;

/** Hears the events of a transition. */
public interface ChangeListener {
    void onClose();

    void onItemAdded(TransitionBase transition);

    void onItemRemoved(TransitionBase transition);

    void onReset();

    void onTransitionEnd(TransitionBase transition);
}
