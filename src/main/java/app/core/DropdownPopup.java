package app.core;

import android.view.View;

/** A popup shown below an anchor view. */
public class DropdownPopup {
    public View anchorView;
}
