/*
 * Sets the remote-input history lines shown on a notification.
 */
package app.core;

import android.app.Notification;

public abstract class NotificationApi24 {
    public static void setRemoteInputHistory(Notification.Builder builder, CharSequence[] history) {
        builder.setRemoteInputHistory(history);
    }
}
