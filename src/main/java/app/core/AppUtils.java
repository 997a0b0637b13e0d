package app.core;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

public final class AppUtils {
    /** The undispatched completion up the caller frames of the continuation, if any. */
    public static UndispatchedCompletion updateUndispatchedCompletion(Continuation continuation, CoroutineContext context, Object oldValue) {
        Object frame = continuation;
        while (frame instanceof CoroutineStackFrame) {
            if (frame instanceof UndispatchedCompletion) {
                ((UndispatchedCompletion) frame).saveThreadContext(context, oldValue);
                return (UndispatchedCompletion) frame;
            }
            frame = ((CoroutineStackFrame) frame).getCallerFrame();
        }
        return null;
    }
}
