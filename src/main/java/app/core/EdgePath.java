package app.core;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import java.util.ArrayList;
import java.util.List;

/** A path of straight segments from a start point, in the corner's or edge's own coordinates. */
public final class EdgePath {
    public float startX;
    public float startY;
    public float endX;
    public float endY;
    public final ArrayList operations = new ArrayList();
    public final ArrayList curves = new ArrayList();

    public void reset(float x, float y, float startAngle, float sweepAngle) {
        this.startX = x;
        this.startY = y;
        this.endX = x;
        this.endY = y;
        this.operations.clear();
        this.curves.clear();
    }

    public void lineTo(float x, float y) {
        this.operations.add(new PointF(x, y));
        this.endX = x;
        this.endY = y;
    }

    public void applyToPath(Matrix matrix, Path path) {
        float[] point = new float[2];
        for (Object operation : this.operations) {
            point[0] = ((PointF) operation).x;
            point[1] = ((PointF) operation).y;
            matrix.mapPoints(point);
            path.lineTo(point[0], point[1]);
        }
    }

    public void addOperations(List operations) {
        this.curves.addAll(operations);
    }
}
