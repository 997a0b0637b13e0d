/*
 * Moves a view by assigning its four edges one at a time: left, then top, right and bottom.
 */
package app.core;

import android.view.View;

public final class BoundsApi {
    public static void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        view.setLeft(left);
        view.setTop(top);
        view.setRight(right);
        view.setBottom(bottom);
    }
}
