/*
 * A count-down timer for the send-code button. On every tick it disables the button and shows the
 * seconds left. When it finishes, it enables the button again and restores its normal label.
 */
package app.core;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.elvefen.client.R;

/** 60 s count-down on the send-code button; it can be pressed again when it ends. */
public final class CodeTimer extends CountDownTimer {
    public final ButtonHolder holder;
    public final Context context;

    public CodeTimer(ButtonHolder holder, Context context) {
        super(60000L, 1000L);
        this.holder = holder;
        this.context = context;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        Button button = (Button) this.holder.sendCodeButton;
        button.setEnabled(false);
        // Integer division drops the fraction, so 59,400 ms remaining shows as 59.
        button.setText(this.context.getString(R.string.code_resend, (int) (millisUntilFinished / 1000)));
    }

    @Override
    public final void onFinish() {
        Button button = (Button) this.holder.sendCodeButton;
        button.setEnabled(true);
        button.setText(R.string.btn_send_code);
    }
}
