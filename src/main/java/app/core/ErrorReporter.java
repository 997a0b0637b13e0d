package app.core;

import android.content.Context;
import android.util.Log;

/** Writes a failed panel call to the log. */
public final class ErrorReporter {
    public static final ErrorReporter INSTANCE = new ErrorReporter();

    public final void report(Context context, String tag, Throwable error, String detail) {
        Log.w("ErrorReporter", tag + ": " + detail, error);
    }
}
