package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.elvefen.client.R;

/** The password-reset form: e-mail, code with its send button, new password. */
public final class FormDialog extends AlertDialog {
    public final EditText etEmail;
    public final EditText etCode;
    public final EditText etNewPassword;
    public final Button btnSendCode;
    public final Button btnReset;
    public final ProgressBar progress;

    public FormDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_reset, null);
        setTitle(R.string.link_forgot);
        setView(view);
        this.etEmail = view.findViewById(R.id.etEmail);
        this.etCode = view.findViewById(R.id.etCode);
        this.etNewPassword = view.findViewById(R.id.etNewPassword);
        this.btnSendCode = view.findViewById(R.id.btnSendCode);
        this.btnReset = view.findViewById(R.id.btnReset);
        this.progress = view.findViewById(R.id.progress);
    }
}
