/*
 * Holds two views typed as Object. Users such as CodeTimer cast them, so the stored types must
 * match those casts.
 */
package app.core;

/** The send-code button and the progress bar of a form. */
public final class ButtonHolder {
    public final Object sendCodeButton;
    public final Object progressBar;

    public ButtonHolder(Object sendCodeButton, Object progressBar) {
        this.sendCodeButton = sendCodeButton;
        this.progressBar = progressBar;
    }
}
