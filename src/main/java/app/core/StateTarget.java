/*
 * Contract for an object that exposes a state array, reports whether a new state changed it, and
 * can be refreshed.
 */
package app.core;

public interface StateTarget {
    void refresh();

    int[] getState();

    boolean onStateChange(int[] state);
}
