package app.core;

import android.view.ViewTreeObserver;

/** Repositions a popup when its anchor is laid out again. */
public interface PopupLayoutListener extends ViewTreeObserver.OnGlobalLayoutListener {
}
