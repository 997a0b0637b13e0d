package app.core;

import java.io.Closeable;

import androidx.core.content.res.ResourcesCompat;

/** A font-load callback; also holds closeFinally (Kotlin's use-block close). */
public abstract class FontCallback extends ResourcesCompat.FontCallback {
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
