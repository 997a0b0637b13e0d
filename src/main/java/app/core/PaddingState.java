/*
 * Four mutable padding values in start, top, end, bottom order.
 */
package app.core;

/** A view's relative padding. */
public final class PaddingState {
    public int start, top, end, bottom;
}
