/*
 * The completion is fixed for the object's whole life; a subclass defines how a bound copy is made
 * and how each step uses the previous result.
 */
package app.core;

/** Base of a compiled suspend block: create binds a fresh copy to its receiver and completion, invokeSuspend runs it. */
public abstract class SuspendBlock implements ContinuationRef {
    public final ContinuationRef completion;

    public SuspendBlock(ContinuationRef completion) {
        this.completion = completion;
    }

    public abstract ContinuationRef create(Object receiver, ContinuationRef completion);

    public abstract Object invokeSuspend(Object result);
}
