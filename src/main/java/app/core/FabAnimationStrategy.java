/*
 * Builds the AnimatorSet for an extended floating action button from a MotionSpec, and leaves
 * support checks and the start, end and cancel handling to subclasses. createAnimator picks the
 * current spec, or else the default one; on first need it loads the default from the subclass's
 * resource id and caches it. createAnimatorSet turns each property the spec defines into an
 * animator on the button and groups them in a new set.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.animation.MotionSpec;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.ArrayList;

/**
 * FAB 动画策略基类，根据 motion spec 构建 AnimatorSet。
 */
public abstract class FabAnimationStrategy {

  public final ExtendedFloatingActionButton fab;
  public final Context context;
  @NonNull public final AnimatorTracker callback;
  @Nullable public MotionSpec currentAnimator;
  @Nullable public MotionSpec defaultAnimator;
  public final ArrayList listeners = new ArrayList();

  public FabAnimationStrategy(
          @NonNull ExtendedFloatingActionButton fab, @NonNull AnimatorTracker callback) {
    this.fab = fab;
    this.context = fab.getContext();
    this.callback = callback;
  }

  @NonNull
  public AnimatorSet createAnimator() {
    // Once defaultAnimator is loaded it is reused, so getAnimatorResId is consulted only on the
    // first call that finds no current spec.
    MotionSpec animator =
        currentAnimator != null
            ? currentAnimator
            : defaultAnimator != null
                ? defaultAnimator
                : (defaultAnimator = MotionSpec.createFromResource(context, getAnimatorResId()));
    return createAnimatorSet(animator);
  }

  public abstract boolean isSupported();

  public abstract int getAnimatorResId();

  public abstract void onStart();

  public abstract void onEnd(@Nullable Animator animator);

  public abstract void onCancel();

  public void clearCallback() {
    // Drops the tracker's reference to its active animator.
    callback.activeAnimator = null;
  }

  @NonNull
  public final AnimatorSet createAnimatorSet(@NonNull MotionSpec dynamicAnimation) {
    ArrayList animators = new ArrayList();
    // Each property is added only when the spec has values for it. Scale yields two animators, Y
    // then X, and a spec with none of these names gives an empty set.
    if (dynamicAnimation.hasPropertyValues("opacity")) {
      animators.add(dynamicAnimation.getAnimator("opacity", fab, View.ALPHA));
    }
    if (dynamicAnimation.hasPropertyValues("scale")) {
      animators.add(dynamicAnimation.getAnimator("scale", fab, View.SCALE_Y));
      animators.add(dynamicAnimation.getAnimator("scale", fab, View.SCALE_X));
    }
    if (dynamicAnimation.hasPropertyValues("width")) {
      animators.add(
          dynamicAnimation.getAnimator("width", fab, FabSizeProperty.WIDTH));
    }
    if (dynamicAnimation.hasPropertyValues("height")) {
      animators.add(
          dynamicAnimation.getAnimator("height", fab, FabSizeProperty.HEIGHT));
    }
    if (dynamicAnimation.hasPropertyValues("paddingStart")) {
      animators.add(
          dynamicAnimation.getAnimator("paddingStart", fab, FabSizeProperty.PADDING_START));
    }
    if (dynamicAnimation.hasPropertyValues("paddingEnd")) {
      animators.add(
          dynamicAnimation.getAnimator("paddingEnd", fab, FabSizeProperty.PADDING_END));
    }
    if (dynamicAnimation.hasPropertyValues("labelOpacity")) {
      // Label opacity animates through a property bound to this strategy instead of a standard
      // View property.
      animators.add(dynamicAnimation.getAnimator(
          "labelOpacity",
          fab,
          new LabelOpacityProperty(this)));
    }
    AnimatorSet set = new AnimatorSet();
    EmptyMarker.playTogether(set, animators);
    return set;
  }
}
