package app.core;

import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

/** Hears the end of an asynchronous font load. */
public abstract class FontCallback extends ResourcesCompat.FontCallback {
    public abstract void onFontRetrieved(Typeface typeface);

    public abstract void onFontRetrievalFailed(int reason);
}
