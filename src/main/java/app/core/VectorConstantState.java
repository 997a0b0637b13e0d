/*
 * Wraps a platform drawable constant state so that each new drawable comes out as a
 * VectorDrawableCompat. Theme support and changing configurations are passed through to the
 * wrapped state. Each newDrawable overload asks the wrapped state for a drawable with the same
 * arguments and puts it into a fresh VectorDrawableCompat.
 */
package app.core;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

public final class VectorConstantState extends Drawable.ConstantState {
    /**
     * Platform state that every created drawable comes from; it is set once in the constructor.
     */
    public final Drawable.ConstantState wrapped;

    public VectorConstantState(Drawable.ConstantState wrapped) {
        this.wrapped = wrapped;
    }
    @Override
    public final boolean canApplyTheme() {
        return this.wrapped.canApplyTheme();
    }
    @Override
    public int getChangingConfigurations() {
        return this.wrapped.getChangingConfigurations();
    }
    @Override
    public final Drawable newDrawable() {
        VectorDrawableCompat vectordrawablecompat = new VectorDrawableCompat();
        // The cast throws ClassCastException if the wrapped state yields any drawable other than a
        // VectorDrawable.
        VectorDrawable vectordrawable = (VectorDrawable)this.wrapped.newDrawable();
        vectordrawablecompat.vectorDrawable = vectordrawable;
        return vectordrawablecompat;
    }
    @Override
    public final Drawable newDrawable(Resources resources) {
        VectorDrawableCompat vectordrawablecompat = new VectorDrawableCompat();
        VectorDrawable vectordrawable = (VectorDrawable)this.wrapped.newDrawable(resources);
        vectordrawablecompat.vectorDrawable = vectordrawable;
        return vectordrawablecompat;
    }
    @Override
    public final Drawable newDrawable(Resources resources, Resources.Theme theme) {
        VectorDrawableCompat vectordrawablecompat = new VectorDrawableCompat();
        VectorDrawable vectordrawable = (VectorDrawable)this.wrapped.newDrawable(resources, theme);
        vectordrawablecompat.vectorDrawable = vectordrawable;
        return vectordrawablecompat;
    }
}
