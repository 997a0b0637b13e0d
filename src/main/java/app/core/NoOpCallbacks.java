/*
 * Empty ChangeListener callbacks, so a subclass overrides only the events it handles.
 */
package app.core;

public abstract class NoOpCallbacks implements ChangeListener {

    @Override
    public void onClose() {
    }

    @Override
    public void onItemAdded(TransitionBase transitionbase) {
    }

    @Override
    public void onItemRemoved(TransitionBase transitionbase) {
    }

    @Override
    public void onReset() {
    }
}
