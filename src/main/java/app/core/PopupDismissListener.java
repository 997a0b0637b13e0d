/*
 * When the popup is dismissed, unregisters the stored global layout listener from the anchor
 * view's tree observer, so it stops receiving layout callbacks after the popup is gone.
 */
package app.core;

import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final DropdownPopup popupWindow;
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public PopupDismissListener(DropdownPopup popupWindow, PopupLayoutListener layoutListener) {
        this.popupWindow = popupWindow;
        this.layoutListener = layoutListener;
    }

    @Override // android.widget.PopupWindow.OnDismissListener
    public final void onDismiss() {
        ViewTreeObserver viewTreeObserver = this.popupWindow.anchorView.getViewTreeObserver();
        // Removal is skipped when no observer is returned.
        if (viewTreeObserver != null) {
            viewTreeObserver.removeGlobalOnLayoutListener(this.layoutListener);
        }
    }
}
