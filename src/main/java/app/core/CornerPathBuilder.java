/*
 * Builds the outline of a rectangle whose four corners and four edges each come from their own
 * style object, and writes the result into a Path the caller supplies. Each corner and edge is
 * first generated in a local frame. A matrix then places it by rotating it through a multiple of
 * 90 degrees and translating it to its spot on the bounds. The fields are reused scratch state, so
 * one builder must not run buildPath on two threads at once. intersects reads the corner paths and
 * matrices that buildPath has just filled. When a callback is given, copies of the placed corner
 * and edge curves are stored in its ShapeState.
 */
package app.core;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.BitSet;

public final class CornerPathBuilder {
    /**
     * Per-corner geometry in each corner's local frame, refilled on every buildPath call.
     */
    public final EdgePath[] cornerPaths = new EdgePath[4];
    public final Matrix[] cornerMatrices = new Matrix[4];
    /**
     * Each edge matrix puts the edge's origin at the mapped end point of the corner before it,
     * using that corner's rotation.
     */
    public final Matrix[] edgeMatrices = new Matrix[4];
    public final PointF tempPoint = new PointF();
    public final Path edgePath = new Path();
    public final Path rectPath = new Path();
    public final EdgePath edge = new EdgePath();
    public final float[] tempPoints = new float[2];
    public final float[] tempPoints2 = new float[2];
    public final Path tempPath = new Path();
    public final Path scratchPath = new Path();
    /**
     * Set to true by the only constructor, so edges that cross a corner always take the separate
     * merge route.
     */
    public final boolean edgeClipEnabled;

    public CornerPathBuilder() {
        this.edgeClipEnabled = true;
        for (int i = 0; i < 4; i++) {
            this.cornerPaths[i] = new EdgePath();
            this.cornerMatrices[i] = new Matrix();
            this.edgeMatrices[i] = new Matrix();
        }
    }

    // Corners and edges are indexed clockwise, starting at the top right corner.
    public final void buildPath(ShapeAppearance shapeAppearance, float interpolation, RectF bounds, Callback callback, Path path) {
        // Clears the output and both internal paths so nothing from an earlier call survives;
        // rectPath becomes the bounds rectangle that crossing edges are cut against.
        path.rewind();
        Path edgePath = this.edgePath;
        edgePath.rewind();
        Path rectPath = this.rectPath;
        rectPath.rewind();
        rectPath.addRect(bounds, Path.Direction.CW);
        int index = 0;
        Matrix[] edgeMatrices;
        float[] tempPoints;
        Matrix[] cornerMatrices;
        EdgePath[] cornerPaths;
        while (true) {
            edgeMatrices = this.edgeMatrices;
            tempPoints = this.tempPoints;
            cornerMatrices = this.cornerMatrices;
            cornerPaths = this.cornerPaths;
            if (index >= 4) {
                break;
            }
            // Index 0 picks top right, 1 bottom right, 2 bottom left and 3 top left, and the same
            // order selects the corner style and anchor point below.
            CornerExtent cornerSize = index != 1 ? index != 2 ? index != 3 ? shapeAppearance.topRightCornerSize : shapeAppearance.topLeftCornerSize : shapeAppearance.bottomLeftCornerSize : shapeAppearance.bottomRightCornerSize;
            CornerStyle corner;
            if (index != 1) {
                if (index != 2) {
                    if (index != 3) {
                        corner = shapeAppearance.topRightCorner;
                    } else {
                        corner = shapeAppearance.topLeftCorner;
                    }
                } else {
                    corner = shapeAppearance.bottomLeftCorner;
                }
            } else {
                corner = shapeAppearance.bottomRightCorner;
            }
            corner.getCornerPath(cornerPaths[index], interpolation, cornerSize.resolve(bounds));
            int nextIndex = index + 1;
            // Rotation of the local frame: index 0 gives 90 degrees, 1 gives 180, 2 gives 270 and
            // 3 wraps to 0.
            float angle = nextIndex % 4 * 90;
            cornerMatrices[index].reset();
            PointF tempPoint = this.tempPoint;
            if (index != 1) {
                if (index != 2) {
                    if (index != 3) {
                        tempPoint.set(bounds.right, bounds.top);
                    } else {
                        tempPoint.set(bounds.left, bounds.top);
                    }
                } else {
                    tempPoint.set(bounds.left, bounds.bottom);
                }
            } else {
                tempPoint.set(bounds.right, bounds.bottom);
            }
            // setTranslate followed by preRotate rotates points about the local origin first, then
            // moves them onto the bounds corner.
            cornerMatrices[index].setTranslate(tempPoint.x, tempPoint.y);
            cornerMatrices[index].preRotate(angle);
            EdgePath cornerPath = cornerPaths[index];
            tempPoints[0] = cornerPath.endX;
            tempPoints[1] = cornerPath.endY;
            // The corner's end point, mapped into bounds space, becomes the origin of the edge
            // that follows it.
            cornerMatrices[index].mapPoints(tempPoints);
            edgeMatrices[index].reset();
            edgeMatrices[index].setTranslate(tempPoints[0], tempPoints[1]);
            edgeMatrices[index].preRotate(angle);
            index = nextIndex;
        }
        int nextIndex;
        for (int current = 0; current < 4; current = nextIndex) {
            EdgePath cornerPath = cornerPaths[current];
            tempPoints[0] = cornerPath.startX;
            tempPoints[1] = cornerPath.startY;
            cornerMatrices[current].mapPoints(tempPoints);
            // The first corner opens the contour, and each later corner is joined by a straight
            // line from wherever the previous edge ended.
            if (current == 0) {
                path.moveTo(tempPoints[0], tempPoints[1]);
            } else {
                path.lineTo(tempPoints[0], tempPoints[1]);
            }
            cornerPaths[current].applyToPath(cornerMatrices[current], path);
            // Clears this corner's dirty bit (0 to 3) and stores copies of the matrix and curve
            // list, so reuse of the scratch objects on the next call leaves the stored state
            // unchanged.
            if (callback != null) {
                EdgePath cornerPath2 = cornerPaths[current];
                Matrix matrix = cornerMatrices[current];
                ShapeState state = (ShapeState) callback.state;
                BitSet flags = state.dirtyFlags;
                flags.set(current, false);
                cornerPath2.addOperations(cornerPath2.operations);
                Matrix matrixCopy = new Matrix(matrix);
                ArrayList list = new ArrayList<>(cornerPath2.curves);
                TransformedCurves curves = new TransformedCurves(list, matrixCopy);
                state.cornerCurves[current] = curves;
            }
            nextIndex = current + 1;
            int followingIndex = nextIndex % 4;
            EdgePath cornerPath3 = cornerPaths[current];
            tempPoints[0] = cornerPath3.endX;
            tempPoints[1] = cornerPath3.endY;
            cornerMatrices[current].mapPoints(tempPoints);
            EdgePath followingPath = cornerPaths[followingIndex];
            float[] tempPoints2 = this.tempPoints2;
            tempPoints2[0] = followingPath.startX;
            tempPoints2[1] = followingPath.startY;
            cornerMatrices[followingIndex].mapPoints(tempPoints2);
            // Edge length is the straight distance from this corner's end to the next corner's
            // start, less 0.001 and clamped at zero; an end at (100,10) and a start at (100,90)
            // give 79.999, and touching corners give 0.
            float edgeLength = Math.max((float) Math.hypot(tempPoints[0] - tempPoints2[0], tempPoints[1] - tempPoints2[1]) - 0.001F, 0.0F);
            EdgePath cornerPath4 = cornerPaths[current];
            tempPoints[0] = cornerPath4.endX;
            tempPoints[1] = cornerPath4.endY;
            cornerMatrices[current].mapPoints(tempPoints);
            float center;
            float coordinate;
            // Indices 0 and 2 (right and left edges) measure the vertical offset from the bounds'
            // vertical centre, and 1 and 3 (bottom and top) measure the horizontal offset from the
            // horizontal centre.
            if (current != 1 && current != 3) {
                center = bounds.centerY();
                coordinate = tempPoints[1];
            } else {
                center = bounds.centerX();
                coordinate = tempPoints[0];
            }
            float distanceToCenter = Math.abs(center - coordinate);
            EdgePath edge = this.edge;
            edge.reset(0.0F, 0.0F, 270.0F, 0.0F);
            EdgeStyle edgeStyle;
            // Each edge follows the corner with the same index: 0 right, 1 bottom, 2 left, 3 top.
            if (current != 1) {
                if (current != 2) {
                    if (current != 3) {
                        edgeStyle = shapeAppearance.rightEdge;
                    } else {
                        edgeStyle = shapeAppearance.topEdge;
                    }
                } else {
                    edgeStyle = shapeAppearance.leftEdge;
                }
            } else {
                edgeStyle = shapeAppearance.bottomEdge;
            }
            edgeStyle.getEdgePath(edgeLength, distanceToCenter, interpolation, edge);
            // The edge is first drawn into tempPath so it can be tested against the two
            // neighbouring corners.
            Path tempPath = this.tempPath;
            tempPath.reset();
            edge.applyToPath(edgeMatrices[current], tempPath);
            // Edges that cross a corner are drawn into a separate path and merged at the end.
            if (edgeClipEnabled && (edgeStyle.forcesIntersection() || intersects(tempPath, current) || intersects(tempPath, followingIndex))) {
                tempPath.op(tempPath, rectPath, Path.Op.DIFFERENCE);
                tempPoints[0] = edge.startX;
                tempPoints[1] = edge.startY;
                edgeMatrices[current].mapPoints(tempPoints);
                // The crossing edge needs its own moveTo because it is not joined to the main
                // contour.
                edgePath.moveTo(tempPoints[0], tempPoints[1]);
                edge.applyToPath(edgeMatrices[current], edgePath);
            } else {
                // An edge that crosses neither corner continues the main contour directly.
                edge.applyToPath(edgeMatrices[current], path);
            }
            if (callback != null) {
                Matrix matrix = edgeMatrices[current];
                ShapeState state = (ShapeState) callback.state;
                // Edge dirty bits follow the corner bits, at indices 4 to 7.
                state.dirtyFlags.set(current + 4, false);
                edge.addOperations(edge.operations);
                Matrix matrixCopy = new Matrix(matrix);
                ArrayList list = new ArrayList<>(edge.curves);
                TransformedCurves curves = new TransformedCurves(list, matrixCopy);
                state.edgeCurves[current] = curves;
            }
        }
        path.close();
        edgePath.close();
        // The crossing edges are merged into the result only if any were drawn.
        if (!edgePath.isEmpty()) {
            path.op(edgePath, Path.Op.UNION);
        }
    }

    /**
     * Draws corner index into scratchPath with its current matrix and intersects the given path
     * with it in place. Returns true when the bounds of that intersection have positive width and
     * height, so it needs buildPath to have filled that corner first.
     */
    public final boolean intersects(Path path, int index) {
        Path scratchPath = this.scratchPath;
        scratchPath.reset();
        this.cornerPaths[index].applyToPath(this.cornerMatrices[index], scratchPath);
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        scratchPath.computeBounds(rectF, true);
        path.op(scratchPath, Path.Op.INTERSECT);
        path.computeBounds(rectF, true);
        return !rectF.isEmpty() || rectF.width() > 1.0f && rectF.height() > 1.0f;
    }
}
