/*
 * Drawable that forwards drawing, alpha, color filter and opacity to the VectorDrawable in its
 * field, which must be set before any of these calls.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.VectorDrawable;

/** Draws through the platform vector drawable it wraps. */
public final class VectorDrawableCompat extends android.graphics.drawable.Drawable {
    public VectorDrawable vectorDrawable;

    @Override
    public void draw(Canvas canvas) {
        // The wrapped drawable gets this drawable's current bounds on every draw, so calling
        // setBounds on the wrapper alone is enough.
        this.vectorDrawable.setBounds(getBounds());
        this.vectorDrawable.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        this.vectorDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.vectorDrawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return this.vectorDrawable.getOpacity();
    }
}
