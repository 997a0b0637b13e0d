/*
 * Holds one thread's list of animations and its map of delayed start times. The constructor
 * creates a Callback whose handler points back at this registry and keeps it as the dispatcher.
 */
package app.core;

import java.util.ArrayList;

/** The running animations of a thread and the times their delayed starts wait for. */
public final class AnimationRegistry {
    public static final ThreadLocal perThread = new ThreadLocal();

    public final ArrayList animations = new ArrayList();
    public final CompactMap delayedStartTimes = new CompactMap();
    public final Object dispatcher;
    public FrameScheduler scheduler;
    public boolean listDirty;

    public AnimationRegistry() {
        Callback callback = new Callback();
        callback.handler = this;
        this.dispatcher = callback;
    }
}
