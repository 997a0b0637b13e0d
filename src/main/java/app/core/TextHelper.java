/*
 * Mutable fields that a text view's font load sets: a pending flag, the typeface and the style.
 */
package app.core;

import android.graphics.Typeface;

/** The text view state that an asynchronous font load fills in. */
public final class TextHelper {
    public boolean asyncFontPending;
    public Typeface fontTypeface;
    public int style;
}
