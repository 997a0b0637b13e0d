/*
 * Closed-form critically damped spring. update computes value and velocity after a time step
 * directly, without integrating, and writes them into one shared MotionState that every call
 * overwrites.
 */
package app.core;

import androidx.dynamicanimation.animation.SpringForce;

/** A critically damped spring pulling the value to finalPosition. */
public final class SpringModel {
    public double finalPosition;
    public double naturalFrequency = Math.sqrt(SpringForce.STIFFNESS_MEDIUM);
    public float valueThreshold = 0.01f;
    public float velocityThreshold = 0.01f * 62.5f;
    public final MotionState state = new MotionState();

    /** The value and velocity after deltaMs milliseconds from the given ones. */
    public MotionState update(double value, double velocity, long deltaMs) {
        double t = deltaMs / 1000.0;
        double w = this.naturalFrequency;
        double displacement = value - this.finalPosition;
        // For value 1, velocity 0, target 0 and 16 ms: w is about 38.73 (the square root of 1500),
        // c is about 38.73 and decay about 0.538, giving value 0.87 and velocity about -12.9.
        double c = velocity + w * displacement;
        double decay = Math.exp(-w * t);
        this.state.value = (float) ((displacement + c * t) * decay + this.finalPosition);
        this.state.velocity = (float) ((c - w * (displacement + c * t)) * decay);
        return this.state;
    }
}
