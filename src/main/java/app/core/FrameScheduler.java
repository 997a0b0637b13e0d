package app.core;

import android.view.Choreographer;

/** Asks the choreographer for the next frame of the running animations. */
public final class FrameScheduler {
    public final Object dispatcher;
    public final AnimationFrameCallback frameCallback;
    public final Choreographer choreographer;

    public FrameScheduler(Object dispatcher) {
        this.dispatcher = dispatcher;
        this.frameCallback = new AnimationFrameCallback(this);
        this.choreographer = Choreographer.getInstance();
    }
}
