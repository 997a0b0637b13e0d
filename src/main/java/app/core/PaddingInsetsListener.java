/*
 * Handles window insets for a view together with its recorded padding.
 */
package app.core;

import android.view.View;

public interface PaddingInsetsListener {
    InsetsSnapshot applyInsetsWithPadding(View view, InsetsSnapshot insets, PaddingState padding);
}
