package app.core;

/** A marker for a state of a job. */
public interface StateMarker {
}
