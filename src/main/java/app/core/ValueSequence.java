package app.core;

/** A sequence of values. */
public interface ValueSequence extends ElementSequence {
}
