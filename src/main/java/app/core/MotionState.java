/*
 * Pairs a float value with its velocity.
 */
package app.core;

/** A value and its velocity. */
public final class MotionState {
    public float value;
    public float velocity;
}
