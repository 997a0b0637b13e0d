package app.core;

import android.graphics.Typeface;

import java.io.Closeable;

import androidx.core.content.res.ResourcesCompat;

/** Hears the end of an asynchronous font load; also holds closeFinally (Kotlin's use-block close). */
public abstract class FontCallback extends ResourcesCompat.FontCallback {
    public abstract void onFontRetrieved(Typeface typeface);

    public abstract void onFontRetrievalFailed(int reason);

    /** Closes the resource; a failure while closing after an error is added to that error. */
    public static void closeFinally(Closeable closeable, Throwable cause) throws java.io.IOException {
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeError) {
            cause.addSuppressed(closeError);
        }
    }
}
