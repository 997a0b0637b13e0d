package app.core;

/** A target that holds a view group. */
public interface ViewGroupTarget {
}
