package app.core;

/** The completion a suspend block is created with (Kotlin's Continuation role). */
public interface ContinuationRef {
}
