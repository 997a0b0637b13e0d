/*
 * Calls newer View methods through helper classes. The first NoSuchMethodError from a method
 * clears its static flag, so later calls to that method do nothing on any instance for the rest of
 * the process.
 */
package app.core;

import android.graphics.Matrix;
import android.os.Build;
import android.view.View;

public class ViewCompatImpl extends ViewCompatBase {
    /**
     * These flags are static and start true. Each one only ever moves to false.
     */
    public static boolean matrixAvailable = true;
    public static boolean inverseMatrixAvailable = true;
    public static boolean leftTopRightBottomAvailable = true;
    public static boolean layerTypeAvailable = true;

    @Override
    public void setLayerType(View view, int layerType) {
        // On API 28 exactly, layer-type changes are handed to the superclass instead of
        // LayerTypeApi.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            super.setLayerType(view, layerType);
        } else if (layerTypeAvailable) {
            try {
                LayerTypeApi.setLayerType(view, layerType);
            } catch (NoSuchMethodError unused) {
                layerTypeAvailable = false;
            }
        }
    }

    public void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        if (leftTopRightBottomAvailable) {
            try {
                BoundsApi.setLeftTopRightBottom(view, left, top, right, bottom);
            } catch (NoSuchMethodError unused) {
                leftTopRightBottomAvailable = false;
            }
        }
    }

    public void setAnimationMatrix(View view, Matrix matrix) {
        if (matrixAvailable) {
            try {
                MatrixApi.setAnimationMatrix(view, matrix);
            } catch (NoSuchMethodError unused) {
                matrixAvailable = false;
            }
        }
    }

    public void transformMatrixToLocal(View view, Matrix matrix) {
        if (inverseMatrixAvailable) {
            try {
                MatrixApi.transformMatrixToLocal(view, matrix);
            } catch (NoSuchMethodError unused) {
                inverseMatrixAvailable = false;
            }
        }
    }
}
