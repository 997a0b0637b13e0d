package app.core;

/** Base of the sequence helpers. */
public abstract class SequenceUtilsBase {
}
