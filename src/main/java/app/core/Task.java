/*
 * Runnable that blocks its own thread in runBlocking until showPromoInfo finishes for the target's
 * context.
 */
package app.core;

import android.content.Context;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * A profile job on its own thread; kind 11 (the only one used: the upgrade button) shows the
 * purchase info. showPromoInfo fetches it on the IO pool and shows the dialog on the main thread;
 * this thread only waits for it.
 */
public final class Task implements Runnable {
    public final int kind;
    public final Object target;

    public Task(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        // The target must be an AccountHost attached to a context, because otherwise the cast or
        // requireContext throws.
        Context context = ((AccountHost) this.target).requireContext();
        try {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> PromoInfoLoaderKt.showPromoInfo(context, continuation));
        } catch (InterruptedException e) {
            // Setting the interrupt flag again lets the thread's owner still see the interruption
            // after runBlocking gave up.
            Thread.currentThread().interrupt();
        }
    }
}
