package app.core;

/** A sequence that feeds another. */
public interface SourceSequence extends ElementSequence {
}
