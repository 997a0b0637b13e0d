/*
 * Static bridges that let Java code call kotlinx and Kotlin helpers which are awkward to reach
 * directly.
 */
package app.core;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.DelayKt;

public final class CoroutineUtil {
    private CoroutineUtil() {
    }

    /** kotlinx delay for the hand-written state machines: COROUTINE_SUSPENDED, then resumes. */
    public static Object delay(long millis, Continuation<? super kotlin.Unit> continuation) {
        // When the delay suspends, this returns COROUTINE_SUSPENDED. The calling state machine
        // must then return that marker itself and wait to be resumed.
        return DelayKt.delay(millis, continuation);
    }

    public static boolean isActive(kotlinx.coroutines.CoroutineScope scope) {
        return CoroutineScopeKt.isActive(scope);
    }

    /** The identity hash of an object in hex, as debug strings show it. */
    public static String hexAddress(Object obj) {
        // The identity hash is used rather than hashCode, so an overridden hashCode does not
        // change the string.
        return Integer.toHexString(System.identityHashCode(obj));
    }

    public static <T> java.util.List<T> listOf(T element) {
        // The list is immutable, so add or set throws.
        return java.util.Collections.singletonList(element);
    }
}
