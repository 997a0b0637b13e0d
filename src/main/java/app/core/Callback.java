/*
 * Two open fields; AnimationRegistry sets handler to itself when it creates one.
 */
package app.core;

/** Hands a callback on to its handler; state is what the handler fills in. */
public final class Callback {
    public Object handler;
    public Object state;
}
