/*
 * Layout params that carry an expanded flag and an order value, which start as false and 0. They
 * can be built from a width and height or from XML attributes.
 */
package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class ExtraLayoutParams extends ViewGroup.LayoutParams {
    public boolean expanded;
    public int order;

    public ExtraLayoutParams(int i, int i2) {
        super(i, i2);
    }

    public ExtraLayoutParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
