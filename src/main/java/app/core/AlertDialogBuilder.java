/*
 * Collects dialog settings in an AlertParams and turns them into an androidx AlertDialog when show
 * is called. The setters return the builder so calls can be chained. Title, message and view have
 * no setters here, so they hold whatever was put into params directly, which is null by default.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class AlertDialogBuilder {
    public final AlertParams params;

    public AlertDialogBuilder(Context context) {
        this.params = new AlertParams(context);
    }

    public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        AlertParams p = this.params;
        p.positiveText = text;
        p.positiveListener = listener;
        return this;
    }

    public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        AlertParams p = this.params;
        p.negativeText = text;
        p.negativeListener = listener;
        return this;
    }

    /**
     * A button is added only when its text was set, so a listener given with null text is dropped.
     */
    public AlertDialog show() {
        AlertParams p = this.params;
        AlertDialog.Builder builder = new AlertDialog.Builder(p.context).setTitle(p.title).setMessage(p.message).setView(p.view);
        if (p.positiveText != null) {
            builder.setPositiveButton(p.positiveText, p.positiveListener);
        }
        if (p.negativeText != null) {
            builder.setNegativeButton(p.negativeText, p.negativeListener);
        }
        // Builder.show both creates and shows the dialog, and returns it so callers can reach its
        // buttons.
        return builder.show();
    }
}
