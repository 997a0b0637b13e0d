package app.core;

/** The send-code button and the progress bar of a form. */
public final class ButtonHolder {
    public final Object submitButton;
    public final Object progressBar;

    public ButtonHolder(Object submitButton, Object progressBar) {
        this.submitButton = submitButton;
        this.progressBar = progressBar;
    }
}
