package app.core;

import android.content.Context;
import android.widget.Toast;

public final class EmptyMarker {
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** The text to show for a failed call: the server's message, else the error's own. */
    public static String errorMessage(Throwable error) {
        String message = error.getMessage();
        return message != null ? message : error.toString();
    }
}
