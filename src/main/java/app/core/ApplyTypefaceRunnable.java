/*
 * Packs a TextView.setTypeface call with its typeface and style so it can be posted and run later.
 * All three values are fixed when the runnable is built, so a later change to the style has no
 * effect on it.
 */
package app.core;

import android.graphics.Typeface;
import android.widget.TextView;

/** Sets a typeface on a text view from its message queue. */
public final class ApplyTypefaceRunnable implements Runnable {
    public final TextView textView;
    public final Typeface typeface;
    public final int style;

    public ApplyTypefaceRunnable(TextView textView, Typeface typeface, int style) {
        this.textView = textView;
        this.typeface = typeface;
        this.style = style;
    }

    @Override
    public void run() {
        this.textView.setTypeface(this.typeface, this.style);
    }
}
