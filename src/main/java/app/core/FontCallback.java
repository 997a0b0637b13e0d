package app.core;

import android.graphics.Typeface;

/** Hears the end of an asynchronous font load. */
public abstract class FontCallback {
    public abstract void onFontRetrieved(Typeface typeface);

    public abstract void onFontRetrievalFailed(int reason);
}
