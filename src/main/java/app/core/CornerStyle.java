/*
 * Draws a straight diagonal cut across the corner, scaled by the interpolation.
 */
package app.core;

/** Draws a corner: a cut of the corner's size. */
public class CornerStyle {
    public void getCornerPath(EdgePath path, float interpolation, float size) {
        // With size 10 and interpolation 0.5, the cut runs from (0,5) to (5,0).
        path.reset(0.0f, size * interpolation, 180.0f, 90.0f);
        path.lineTo(size * interpolation, 0.0f);
    }
}
