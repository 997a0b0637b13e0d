package app.core;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;
import okhttp3.MediaType;
import okhttp3.RequestBody;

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

    /** A request body of the text in the given content type. */
    public static RequestBody createBody(String content, ConfigPattern contentType) {
        return RequestBody.create(content, contentType == null ? null : contentType.mediaType);
    }

    /** Parses a content type; throws IllegalArgumentException when it isn't one. */
    public static ConfigPattern toConfigPattern(String contentType) {
        return new ConfigPattern(MediaType.get(contentType));
    }

    /** Parses a content type; throws IllegalArgumentException when it isn't one. */
    public static ConfigPattern parseConfig(String contentType) {
        return toConfigPattern(contentType);
    }
}
