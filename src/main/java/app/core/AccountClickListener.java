/*
 * Handles taps on the account screen's buttons, with kind choosing the action when the listener is
 * built, so one class serves every button. Each branch first checks that the host is not null. It
 * then shows a dialog on the host's context, starts work in the coroutine scope of the host's
 * owner, or starts a plain thread. Kinds 0 to 7 each have their own action, and any other value
 * falls through to the logout confirmation.
 */
package app.core;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvefen.client.R;
import kotlin.jvm.internal.Intrinsics;

public final class AccountClickListener implements View.OnClickListener {
    /**
     * Selects the branch taken in onClick and is fixed at construction.
     */
    public final int kind;
    public final AccountHost host;

    public AccountClickListener(AccountHost accountHost, int i) {
        this.kind = i;
        this.host = accountHost;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ActivityHost activityHost = this.host;
                Intrinsics.checkNotNullParameter(activityHost, "this$0");
                InfoDialog infoDialog = new InfoDialog(activityHost.getContext());
                AlertParams alertParams = infoDialog.params;
                // Shows the disclaimer dialog, whose body comes from the disclaimer string
                // resource, with one acknowledge button that only dismisses it.
                alertParams.title = "免责声明";
                alertParams.message = alertParams.context.getText(R.string.disclaimer);
                infoDialog.setPositiveButton("我知道了", null);
                infoDialog.show();
                return;
            case 1:
                AccountHost accountHost = this.host;
                Intrinsics.checkNotNullParameter(accountHost, "this$0");
                // The prompt is tied to the owner's scope and gets HostAction(accountHost, 1) as
                // the action it runs.
                XrayConfigUtils.showPrompt(accountHost.getContext(), ScopeUtils.scopeOf(accountHost.getOwner()), new HostAction(accountHost, 1), true);
                return;
            case 2:
                AccountHost accountHost2 = this.host;
                Intrinsics.checkNotNullParameter(accountHost2, "this$0");
                // Each tap creates a new AnnouncementsFetcher and launches its fetch in the
                // owner's scope, so repeated taps start separate fetches; case 3 does the same for
                // contact details.
                ScopeUtils.launch(ScopeUtils.scopeOf(accountHost2.getOwner()), null, (scope, continuation) -> new AnnouncementsFetcher(accountHost2).fetch(continuation), 3);
                return;
            case 3:
                AccountHost accountHost3 = this.host;
                Intrinsics.checkNotNullParameter(accountHost3, "this$0");
                ScopeUtils.launch(ScopeUtils.scopeOf(accountHost3.getOwner()), null, (scope, continuation) -> new ContactFetcher(accountHost3).fetch(continuation), 3);
                return;
            case 4:
                AccountHost accountHost4 = this.host;
                Intrinsics.checkNotNullParameter(accountHost4, "this$0");
                // Runs Task 11 on a new thread created for each tap, outside any coroutine scope.
                new Thread(new Task(11, accountHost4)).start();
                return;
            case 5:
                ActivityHost activityHost2 = this.host;
                Intrinsics.checkNotNullParameter(activityHost2, "this$0");
                // The field is handed to ActivateListener so the positive button can read the
                // entered key, and the hint shows the expected MM-prefixed form.
                TextView editText = new EditText(activityHost2.getContext());
                editText.setHint("MMxxxxxxxxxxxxxxx");
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activityHost2.getContext());
                AlertParams alertParams2 = alertDialogBuilder.params;
                alertParams2.title = "激活卡密";
                alertParams2.message = "把你买到的卡密填进来（MM 开头的一串），确认后立刻到账。";
                alertParams2.view = editText;
                alertDialogBuilder.setPositiveButton("激活", new ActivateListener(editText, 2, activityHost2));
                alertDialogBuilder.setNegativeButton("取消", null);
                alertDialogBuilder.show();
                return;
            case 6:
                AccountHost accountHost5 = this.host;
                Intrinsics.checkNotNullParameter(accountHost5, "this$0");
                // The update check runs as a coroutine in the owner's scope.
                ScopeUtils.launch(ScopeUtils.scopeOf(accountHost5.getOwner()), null, new CheckUpdateAction(accountHost5, null), 3);
                return;
            case 7:
                ActivityHost activityHost3 = this.host;
                Intrinsics.checkNotNullParameter(activityHost3, "this$0");
                AppUtils.showAccountInfo(activityHost3.getContext());
                return;
            default:
                // Kind 8 and any unexpected value land here: a confirmation dialog whose positive
                // button hands off to LogoutListener, while cancel only dismisses it.
                ActivityHost activityHost4 = this.host;
                Intrinsics.checkNotNullParameter(activityHost4, "this$0");
                AlertDialogBuilder alertDialogBuilder2 = new AlertDialogBuilder(activityHost4.getContext());
                alertDialogBuilder2.params.message = "确定退出登录？";
                alertDialogBuilder2.setPositiveButton("退出", new LogoutListener(2, activityHost4));
                alertDialogBuilder2.setNegativeButton("取消", null);
                alertDialogBuilder2.show();
                return;
        }
    }
}
