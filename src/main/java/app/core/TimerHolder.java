package app.core;

/** Holds the running send-code count-down, so a new send cancels the old one. */
public final class TimerHolder {
    public Object timer;
}
