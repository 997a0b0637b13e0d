/*
 * Transition base whose listeners live in a plain list.
 */
package app.core;

import java.util.ArrayList;

/** A transition with the listeners that hear it. */
public class TransitionBase {
    public final ArrayList listeners = new ArrayList();

    public TransitionBase removeListener(ChangeListener listener) {
        // ArrayList.remove drops only the first equal entry and ignores an absent one; returning
        // this allows chained calls.
        this.listeners.remove(listener);
        return this;
    }
}
