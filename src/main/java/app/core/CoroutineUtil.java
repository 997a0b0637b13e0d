package app.core;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.DelayKt;

public final class CoroutineUtil {
    private CoroutineUtil() {
    }

    /** kotlinx delay for the hand-written state machines: COROUTINE_SUSPENDED, then resumes. */
    public static Object delay(long millis, Continuation<? super kotlin.Unit> continuation) {
        return DelayKt.delay(millis, continuation);
    }

    public static boolean isActive(kotlinx.coroutines.CoroutineScope scope) {
        return CoroutineScopeKt.isActive(scope);
    }
}
