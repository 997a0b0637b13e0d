/*
 * Fades a FAB label by mapping a 0 to 1 float onto the alpha byte of the TextView's current text
 * colour, leaving red, green and blue unchanged.
 */
package app.core;

import android.graphics.Color;
import android.util.Property;
import android.view.View;
import android.widget.TextView;

/** The opacity of a FAB's label, as the alpha of its text colour. */
public final class LabelOpacityProperty extends Property<View, Float> {
    public final FabAnimationStrategy strategy;

    public LabelOpacityProperty(FabAnimationStrategy strategy) {
        super(Float.class, "labelOpacity");
        this.strategy = strategy;
    }

    @Override
    public Float get(View view) {
        return Color.alpha(((TextView) view).getCurrentTextColor()) / 255.0f;
    }

    @Override
    public void set(View view, Float value) {
        TextView textView = (TextView) view;
        int color = textView.getCurrentTextColor();
        // Scales back to 0 to 255 with rounding, so 0.5 gives 128; the view must be a TextView or
        // the cast fails.
        textView.setTextColor(Color.argb(Math.round(value * 255.0f), Color.red(color), Color.green(color), Color.blue(color)));
    }
}
