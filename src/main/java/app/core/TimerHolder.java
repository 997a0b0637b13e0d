/*
 * Single mutable slot for a CountDownTimer, null until one is stored.
 */
package app.core;

import android.os.CountDownTimer;

/** Holds the running send-code count-down, so a new send cancels the old one. */
public final class TimerHolder {
    public CountDownTimer timer;
}
