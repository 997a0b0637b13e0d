package app.core;

import android.content.Context;

/** A message dialog; the same builder as {@link AlertDialogBuilder}. */
public final class InfoDialog extends AlertDialogBuilder {
    public InfoDialog(Context context) {
        super(context);
    }
}
