/*
 * Three unrelated helpers. dispatchActivityEvent forwards a lifecycle event to an activity's
 * LifecycleRegistry by matching enum names. throwOnFailure and rethrow unwrap a FailureResult and
 * throw its exception unchanged, as SuspendedLambda's throwOnFailure relies on. showPrompt builds
 * a password dialog with three fields. Its confirm button calls the panel on the IO dispatcher,
 * then returns to the scope's dispatcher for the toast and the callback.
 */
package app.core;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

/**
 * Helpers of the decompiled code: a lifecycle event dispatch, Result's throwOnFailure and the
 * change-password prompt.
 */
public final class XrayConfigUtils {
    private XrayConfigUtils() {
    }

    /** Sends a lifecycle event to the activity's lifecycle, when it keeps one. */
    public static void dispatchActivityEvent(android.app.Activity activity, LifecycleEvent event) {
        // An activity that is not a lifecycle owner, or whose lifecycle is not a registry, is
        // skipped without notice.
        if (activity instanceof androidx.lifecycle.LifecycleOwner) {
            androidx.lifecycle.Lifecycle lifecycle = ((androidx.lifecycle.LifecycleOwner) activity).getLifecycle();
            // valueOf needs LifecycleEvent's constant names to match Lifecycle.Event exactly; a
            // name with no match throws IllegalArgumentException.
            if (lifecycle instanceof androidx.lifecycle.LifecycleRegistry) {
                ((androidx.lifecycle.LifecycleRegistry) lifecycle).handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.valueOf(event.name()));
            }
        }
    }

    /**
     * Any value that is not a FailureResult, null included, passes without effect.
     */
    public static void throwOnFailure(Object result) {
        if (result instanceof FailureResult) {
            throw XrayConfigUtils.<RuntimeException>rethrow(((FailureResult) result).exception);
        }
    }

    // Throws the carried exception as it is, checked or not, as Kotlin does.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrow(Throwable exception) throws T {
        // T is erased, so the cast does nothing at run time, and callers need no throws clause
        // even for a checked exception.
        throw (T) exception;
    }

    /**
     * The change-password prompt (old, new, confirm). The panel checks the passwords; its answer is
     * toasted, and onChanged runs after it accepts.
     */
    public static void showPrompt(Context context, CoroutineScope scope, Function0<?> onChanged, boolean cancelable) {
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        // The array lets the button's lambda read all three fields after the dialog is built.
        EditText[] fields = new EditText[3];
        String[] hints = {"原密码", "新密码", "确认新密码"};
        for (int i = 0; i < 3; i++) {
            fields[i] = new EditText(context);
            fields[i].setHint(hints[i]);
            // The password variation masks what is typed in each of the three fields.
            fields[i].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            form.addView(fields[i]);
        }
        new AlertDialog.Builder(context).setTitle("修改密码").setView(form).setCancelable(cancelable)
                .setPositiveButton("确定", (dialog, which) -> ScopeUtils.launch(scope, Dispatchers.getIO(), (s, c) -> {
                    String message;
                    boolean changed;
                    try {
                        // The fields are read in the order old, new, confirm and passed as typed,
                        // with no trimming or local checks.
                        ApiClient.LOCK.getInstance(context).changePassword(fields[0].getText().toString(), fields[1].getText().toString(), fields[2].getText().toString());
                        message = "密码已修改";
                        changed = true;
                    } catch (Throwable th) {
                        // The exception's message, which may be null, becomes the toast text.
                        message = th.getMessage();
                        changed = false;
                    }
                    // These copies exist because the inner lambda may capture only effectively
                    // final variables.
                    String shown = message;
                    boolean done = changed;
                    // Back on the scope's own (main) dispatcher for the toast and the callback.
                    ScopeUtils.launch(scope, null, (s2, c2) -> {
                        Toast.makeText(context, shown, Toast.LENGTH_SHORT).show();
                        if (done) {
                            // onChanged runs only after a success, on the scope's dispatcher, once
                            // the toast is queued.
                            onChanged.invoke();
                        }
                        return UnitValue.INSTANCE;
                    }, 3);
                    return UnitValue.INSTANCE;
                }, 0))
                .setNegativeButton("取消", null)
                .show();
    }
}
