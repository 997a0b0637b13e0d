/*
 * Reports whether a view's resolved layout direction is right-to-left.
 */
package app.core;

import android.view.View;

public abstract class LayoutUtils {
    public static boolean isRtl(View view) {
        return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
