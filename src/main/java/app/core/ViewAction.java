/*
 * One-method interface: performDismiss acts on a view and returns a boolean result.
 */
package app.core;

import android.view.View;

public interface ViewAction {
    boolean performDismiss(View view);
}
