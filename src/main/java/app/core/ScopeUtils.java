/*
 * Lets Java code start kotlinx coroutines. launch runs a block in a scope with the default start,
 * and scopeOf returns an owner's lifecycle scope, whose jobs are cancelled when that lifecycle is
 * destroyed.
 */
package app.core;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class ScopeUtils {
    private ScopeUtils() {
    }

    /** kotlinx launch as the decompiled code calls it; bit 1 of the mask means "no context given". */
    public static Job launch(CoroutineScope scope, CoroutineContext context,
                             Function2<? super CoroutineScope, ? super Continuation<? super kotlin.Unit>, ?> block, int mask) {
        // Either the low mask bit or a null context falls back to the empty context, so the job
        // inherits the scope's dispatcher; mask 3 ignores any context given, and mask 0 keeps it.
        if ((mask & 1) != 0 || context == null) context = EmptyCoroutineContext.INSTANCE;
        return BuildersKt.launch(scope, context, CoroutineStart.DEFAULT, block);
    }

    public static CoroutineScope scopeOf(LifecycleOwner owner) {
        return LifecycleOwnerKt.getLifecycleScope(owner);
    }
}
