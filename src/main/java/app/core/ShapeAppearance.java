/*
 * Mutable description of a shape's outline. Each of the four corners has a style and a size, and
 * each of the four sides has an edge style; every field starts as its own new default object, so
 * no two instances share one.
 */
package app.core;

/** The corners and edges of a shape. */
public final class ShapeAppearance {
    public CornerStyle topLeftCorner = new CornerStyle();
    public CornerStyle topRightCorner = new CornerStyle();
    public CornerStyle bottomRightCorner = new CornerStyle();
    public CornerStyle bottomLeftCorner = new CornerStyle();
    public CornerExtent topLeftCornerSize = new CornerExtent(0.0f);
    public CornerExtent topRightCornerSize = new CornerExtent(0.0f);
    public CornerExtent bottomRightCornerSize = new CornerExtent(0.0f);
    public CornerExtent bottomLeftCornerSize = new CornerExtent(0.0f);
    public EdgeStyle topEdge = new EdgeStyle();
    public EdgeStyle rightEdge = new EdgeStyle();
    public EdgeStyle bottomEdge = new EdgeStyle();
    public EdgeStyle leftEdge = new EdgeStyle();
}
