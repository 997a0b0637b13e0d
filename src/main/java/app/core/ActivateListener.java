/*
 * Holds what a dialog button needs and runs one of two actions on press. For kind 2, target is the
 * card-key TextView and arg is the fragment. Any other kind treats target as a NodeClickHandler
 * and arg as the username string.
 */
package app.core;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/** Dialog button listener; {@link #kind} picks the action: 2 activates a card key, 3 hands a username to the login form. */
public final class ActivateListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int kind;
    public final Object arg;

    public ActivateListener(Object target, int kind, Object arg) {
        this.target = target;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Every kind other than 2 takes the default branch, not only 3, so a wrong kind fails on
        // the casts there.
        switch (this.kind) {
            case 2:
                // The text is read when the button is pressed, not when the dialog was built.
                CardKeyActivation.INSTANCE.redeemAndSync(((Fragment) this.arg).requireContext(), ((TextView) this.target).getText().toString());
                return;
            default:
                ((NodeClickHandler) this.target).fillLogin((String) this.arg);
                return;
        }
    }
}
