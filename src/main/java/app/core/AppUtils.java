/*
 * Holds two unrelated static helpers: one walks up a coroutine's caller frames to find and prime
 * an UndispatchedCompletion, and the other shows a dialog with the stored account details.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

public final class AppUtils {
    /** The undispatched completion up the caller frames of the continuation, if any. */
    public static UndispatchedCompletion updateUndispatchedCompletion(Continuation continuation, CoroutineContext context, Object oldValue) {
        Object frame = continuation;
        // The walk ends at the first frame that is not a CoroutineStackFrame, including a null
        // caller at the top, and then returns null.
        while (frame instanceof CoroutineStackFrame) {
            if (frame instanceof UndispatchedCompletion) {
                ((UndispatchedCompletion) frame).saveThreadContext(context, oldValue);
                return (UndispatchedCompletion) frame;
            }
            frame = ((CoroutineStackFrame) frame).getCallerFrame();
        }
        return null;
    }

    /** The account info dialog: the stored username and membership expiry, and this device's id. */
    public static void showAccountInfo(Context context) {
        SharedPreferences prefs = Prefs.Companion.get(context).prefs;
        String expire = prefs.getString("stat_expire", "");
        // A missing username reads as empty, and a missing or empty expiry shows a dash. The
        // device id comes from AppHelpers, which creates one if none exists yet.
        String message = "用户名：" + prefs.getString("username", "") + "\n会员到期：" + (expire.isEmpty() ? "—" : expire) + "\n设备标识：" + AppHelpers.getDeviceId(context);
        new AlertDialog.Builder(context).setTitle("账号信息").setMessage(message).setPositiveButton("我知道了", null).show();
    }
}
