/*
 * Immutable pairing of a curve list with the matrix that places it; both are held by reference,
 * not copied.
 */
package app.core;

import android.graphics.Matrix;
import java.util.List;

/** The segments of a corner or edge with the matrix that places them. */
public final class TransformedCurves {
    public final List curves;
    public final Matrix matrix;

    public TransformedCurves(List curves, Matrix matrix) {
        this.curves = curves;
        this.matrix = matrix;
    }
}
