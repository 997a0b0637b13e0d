/*
 * A mutable holder shared by AlertDialogBuilder's setters and its show call. Only the context is
 * fixed at construction; every other field starts as null.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/** What a dialog builder collects before it builds the androidx AlertDialog. */
public class AlertParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public View view;
    /**
     * A null positiveText makes show leave the positive button out, whatever listener is set.
     */
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;

    public AlertParams(Context context) {
        this.context = context;
    }
}
