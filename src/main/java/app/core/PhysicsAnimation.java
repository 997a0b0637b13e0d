/*
 * Base for a spring animation: it tracks value and velocity, a spring model and end listeners, and
 * subclasses push each value to their target through applyValue.
 */
package app.core;

import java.util.ArrayList;

/** A spring animation of one value. */
public abstract class PhysicsAnimation {
    public float value;
    public float velocity;
    public float pendingPosition = Float.MAX_VALUE;
    public long lastFrameTime;
    public boolean endRequested;
    public boolean running;
    public boolean startValueSet;
    public SpringModel spring = new SpringModel();
    /**
     * Untyped list; the EndListener instances in it receive the final value and velocity.
     */
    public final ArrayList endListeners = new ArrayList();

    /** Sets the animated value on the target. */
    public abstract void applyValue(float value);

    /** Told when the animation settles, with its final value and velocity. */
    public interface EndListener {
        void onAnimationEnd(PhysicsAnimation animation, boolean canceled, float value, float velocity);
    }
}
