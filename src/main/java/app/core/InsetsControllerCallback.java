package app.core;

import android.view.View;
import android.view.WindowInsetsController;

/** Shows and hides the soft keyboard through a window insets controller. */
public final class InsetsControllerCallback {
    public final int kind;
    public View view;
    public WindowInsetsController controller;

    public InsetsControllerCallback(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }
}
