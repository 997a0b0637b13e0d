/*
 * Confirms logout by launching LogoutAction for the AccountHost target in its owner's coroutine
 * scope.
 */
package app.core;

import android.content.DialogInterface;
import kotlin.jvm.internal.Intrinsics;

/** Positive button of the logout confirmation; kind 2 (the only one used) runs LogoutAction. */
public final class LogoutListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public LogoutListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The target must be an AccountHost; any other object fails this cast.
        AccountHost accountHost = (AccountHost) this.target;
        Intrinsics.checkNotNullParameter(accountHost, "this$0");
        // Launching in the owner's scope ties the logout's lifetime to that owner.
        ScopeUtils.launch(ScopeUtils.scopeOf(accountHost.getOwner()), null, (scope, continuation) -> new LogoutAction(accountHost).run(continuation), 3);
    }
}
