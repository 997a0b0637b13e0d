/*
 * Holds one mutable Animator reference, which is null until set.
 */
package app.core;

import android.animation.Animator;

/** Tracks the animator that runs now. */
public final class AnimatorTracker {
    public Animator activeAnimator;
}
