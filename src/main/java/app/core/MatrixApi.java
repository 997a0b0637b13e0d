/*
 * Static forwards to View's animation matrix setter and to transformMatrixToLocal, which rewrites
 * the passed matrix in place.
 */
package app.core;

import android.graphics.Matrix;
import android.view.View;

public final class MatrixApi {
    public static void setAnimationMatrix(View view, Matrix matrix) {
        view.setAnimationMatrix(matrix);
    }

    /** Turns the matrix into the one that maps the view's global coordinates to its own. */
    public static void transformMatrixToLocal(View view, Matrix matrix) {
        view.transformMatrixToLocal(matrix);
    }
}
