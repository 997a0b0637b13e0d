/*
 * Holds a value fixed at construction; callers check for a FailureResult to tell that the block
 * failed.
 */
package app.core;

/** The outcome of a block: its value, or a FailureResult holding the error (Kotlin's Result role). */
public final class CallResult {
    public final Object value;

    public CallResult(Object value) {
        this.value = value;
    }
}
