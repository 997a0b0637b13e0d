package app.core;

/** Draws an edge: a straight line. */
public class EdgeStyle {
    public boolean forcesIntersection() {
        return false;
    }

    public void getEdgePath(float length, float center, float interpolation, EdgePath path) {
        path.lineTo(length, 0.0f);
    }
}
