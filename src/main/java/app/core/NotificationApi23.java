/*
 * Sets a notification's large icon from an Icon object.
 */
package app.core;

import android.app.Notification;
import android.graphics.drawable.Icon;

public abstract class NotificationApi23 {
    public static void setLargeIcon(Notification.Builder builder, Icon icon) {
        builder.setLargeIcon(icon);
    }
}
