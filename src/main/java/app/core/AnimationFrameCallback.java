/*
 * Drives spring animations once per frame. Each frame it walks the registry's animation list,
 * skips empty slots and animations whose delayed start time has not passed, steps each remaining
 * spring by the elapsed milliseconds, applies the new value and ends the animations that have
 * settled. Ended animations are nulled in place rather than removed, so indexes stay valid during
 * the walk, and the list is compacted afterwards when it is flagged dirty. The callback reposts
 * itself through the registry's scheduler while any animation remains, so the chain stops by
 * itself once the list is empty.
 */
package app.core;

import android.os.SystemClock;
import android.view.Choreographer;

import java.util.ArrayList;

public final class AnimationFrameCallback implements Choreographer.FrameCallback {
    /**
     * Scheduler that posted this callback; its dispatcher's handler is the registry walked on each
     * frame.
     */
    public final FrameScheduler frameScheduler;

    public AnimationFrameCallback(FrameScheduler frameScheduler) {
        this.frameScheduler = frameScheduler;
    }

    @Override // android.view.Choreographer.FrameCallback
    public final void doFrame(long frameTimeNanos) {
        AnimationRegistry frameRegistry = (AnimationRegistry) ((Callback) this.frameScheduler.dispatcher).handler;
        // Both timestamps come from uptime millis, not from frameTimeNanos; frameTime feeds the
        // spring step, and now is compared with the delayed start times.
        long frameTime = SystemClock.uptimeMillis();
        long now = SystemClock.uptimeMillis();
        int index = 0;
        while (true) {
            ArrayList animations = frameRegistry.animations;
            if (index < animations.size()) {
                PhysicsAnimation animation = (PhysicsAnimation) animations.get(index);
                if (animation != null) {
                    CompactMap delayedStarts = frameRegistry.delayedStartTimes;
                    // An animation with a stored start time is skipped until that time has passed;
                    // its entry is then dropped, so later frames step it without the check.
                    Long startTime = (Long) delayedStarts.getOrDefault(animation, null);
                    if (startTime == null || startTime.longValue() < now) {
                        if (startTime != null) {
                            delayedStarts.remove(animation);
                        }
                        // A zero lastFrameTime marks the first frame after a start: it only
                        // records the time and applies the current value, so the first physics
                        // step has a real elapsed time.
                        if (animation.lastFrameTime == 0) {
                            animation.lastFrameTime = frameTime;
                            animation.applyValue(animation.value);
                        } else {
                            long deltaTime = frameTime - animation.lastFrameTime;
                            animation.lastFrameTime = frameTime;
                            SpringModel spring = animation.spring;
                            boolean finished = true;
                            // An end request skips the physics step and snaps to the target,
                            // applying any pending target first, with zero velocity; finished
                            // stays true.
                            if (animation.endRequested) {
                                float pendingPosition = animation.pendingPosition;
                                if (pendingPosition != Float.MAX_VALUE) {
                                    spring.finalPosition = pendingPosition;
                                    animation.pendingPosition = Float.MAX_VALUE;
                                }
                                animation.value = (float) animation.spring.finalPosition;
                                animation.velocity = 0.0f;
                                animation.endRequested = false;
                            } else {
                                MotionState state;
                                if (animation.pendingPosition != Float.MAX_VALUE) {
                                    // Advance half a step toward the old target, then switch to the pending one.
                                    double previousPosition = spring.finalPosition;
                                    // For example, a 16 ms frame gives two 8 ms updates, and the
                                    // second starts from the first one's value and velocity.
                                    long halfDelta = deltaTime / 2L;
                                    MotionState halfState = spring.update(animation.value, animation.velocity, halfDelta);
                                    SpringModel retargeted = animation.spring;
                                    retargeted.finalPosition = animation.pendingPosition;
                                    animation.pendingPosition = Float.MAX_VALUE;
                                    state = retargeted.update(halfState.value, halfState.velocity, halfDelta);
                                } else {
                                    state = animation.spring.update(animation.value, animation.velocity, deltaTime);
                                }
                                animation.value = state.value;
                                animation.velocity = state.velocity;
                                // Keeps the value within the finite float range.
                                float lowerBounded = Math.max(animation.value, -Float.MAX_VALUE);
                                animation.value = lowerBounded;
                                float clamped = Math.min(lowerBounded, Float.MAX_VALUE);
                                animation.value = clamped;
                                float velocity = animation.velocity;
                                SpringModel currentSpring = animation.spring;
                                // The animation counts as settled only when both its speed and its
                                // distance to the target are under the spring's thresholds; the
                                // value is then snapped exactly to the target so no small offset
                                // remains.
                                if (Math.abs(velocity) < currentSpring.velocityThreshold && Math.abs(clamped - ((float) currentSpring.finalPosition)) < currentSpring.valueThreshold) {
                                    animation.value = (float) animation.spring.finalPosition;
                                    animation.velocity = 0.0f;
                                } else {
                                    finished = false;
                                }
                            }
                            // Clamped again here so that the end-request path, which skipped the
                            // earlier clamp, also applies a finite value.
                            float upperBounded = Math.min(animation.value, Float.MAX_VALUE);
                            animation.value = upperBounded;
                            animation.value = Math.max(upperBounded, -Float.MAX_VALUE);
                            animation.applyValue(animation.value);
                            // Ending looks up the calling thread's registry, creating one if it is
                            // absent; the animation's slot there is set to null and listDirty is
                            // set rather than removing the entry, so an index walk over that list
                            // is not shifted.
                            if (finished) {
                                animation.running = false;
                                ThreadLocal threadLocal = AnimationRegistry.perThread;
                                if (threadLocal.get() == null) {
                                    threadLocal.set(new AnimationRegistry());
                                }
                                AnimationRegistry registry = (AnimationRegistry) threadLocal.get();
                                registry.delayedStartTimes.remove(animation);
                                ArrayList registryAnimations = registry.animations;
                                int position = registryAnimations.indexOf(animation);
                                if (position >= 0) {
                                    registryAnimations.set(position, null);
                                    registry.listDirty = true;
                                }
                                // Resetting lastFrameTime makes a later restart take the
                                // first-frame path again.
                                animation.lastFrameTime = 0L;
                                animation.startValueSet = false;
                                int listenerIndex = 0;
                                while (true) {
                                    // End listeners receive false plus the final value and
                                    // velocity; null entries are skipped, then removed from the
                                    // end backwards so that removals don't shift indexes still to
                                    // be checked.
                                    ArrayList listeners = animation.endListeners;
                                    if (listenerIndex < listeners.size()) {
                                        if (listeners.get(listenerIndex) != null) {
                                            ListenerSupport.ensureListener(listeners.get(listenerIndex));
                                            ((PhysicsAnimation.EndListener) listeners.get(listenerIndex)).onAnimationEnd(animation, false, animation.value, animation.velocity);
                                        }
                                        listenerIndex++;
                                    } else {
                                        int size = listeners.size() - 1;
                                        while (size >= 0) {
                                            if (listeners.get(size) == null) {
                                                listeners.remove(size);
                                            }
                                            size--;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        index++;
                    } else {
                        index++;
                    }
                } else {
                    index++;
                }
            } else {
                // Compaction runs only after the full pass, and in reverse, so the null slots left
                // by ended animations are cleared without skipping any neighbours.
                if (frameRegistry.listDirty) {
                    int size2 = animations.size() - 1;
                    while (true) {
                        if (size2 >= 0) {
                            if (animations.get(size2) == null) {
                                animations.remove(size2);
                            }
                            size2--;
                        } else {
                            frameRegistry.listDirty = false;
                            break;
                        }
                    }
                }
                // Another frame is requested only while animations remain, creating the registry's
                // scheduler when first needed; an empty list lets the callback chain stop.
                if (animations.size() > 0) {
                    if (frameRegistry.scheduler == null) {
                        frameRegistry.scheduler = new FrameScheduler(frameRegistry.dispatcher);
                    }
                    FrameScheduler scheduler = frameRegistry.scheduler;
                    scheduler.choreographer.postFrameCallback(scheduler.frameCallback);
                    return;
                }
                return;
            }
        }
    }
}
