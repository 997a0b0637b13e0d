package app.core;

/** A drawable that wraps another. */
public interface WrappedDrawable {
}
