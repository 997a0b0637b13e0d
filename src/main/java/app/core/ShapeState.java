/*
 * Per-shape drawing cache: eight flag bits, plus four corner slots and four edge slots of placed
 * curves that stay null until filled.
 */
package app.core;

import java.util.BitSet;

/** The drawn corners and edges of a shape; a set flag marks one still to draw. */
public final class ShapeState {
    public final BitSet dirtyFlags = new BitSet(8);
    public final TransformedCurves[] cornerCurves = new TransformedCurves[4];
    public final TransformedCurves[] edgeCurves = new TransformedCurves[4];
}
