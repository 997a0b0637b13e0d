package app.core;

import android.content.DialogInterface;

/** Positive button of the logout confirmation; kind 2 (the only one used) runs LogoutAction. */
public final class LogoutListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public LogoutListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        AccountHost accountHost = (AccountHost) this.target;
        XrayConfigUtils.checkParameterNotNull(accountHost, "this$0");
        ScopeUtils.launch(ScopeUtils.scopeOf(accountHost.getOwner()), null, (scope, continuation) -> new LogoutAction(accountHost).run(continuation), 3);
    }
}
