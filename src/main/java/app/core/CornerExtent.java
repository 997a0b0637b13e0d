/*
 * A fixed corner size; resolve ignores the bounds and always returns this size.
 */
package app.core;

import android.graphics.RectF;

/** The size of a corner. */
public final class CornerExtent {
    public final float size;

    public CornerExtent(float size) {
        this.size = size;
    }

    public float resolve(RectF bounds) {
        return this.size;
    }
}
