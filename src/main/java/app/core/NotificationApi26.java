package app.core;

import android.app.Notification;
import android.content.Context;

/**
 * Static forwards to API 26 Notification.Builder features: building with a channel id, plus badge
 * icon type, settings text, shortcut id, timeout and group alert behaviour.
 */
public abstract class NotificationApi26 {
    public static Notification.Builder createBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static void setBadgeIconType(Notification.Builder builder, int type) {
        builder.setBadgeIconType(type);
    }

    public static void setSettingsText(Notification.Builder builder, CharSequence text) {
        builder.setSettingsText(text);
    }

    public static void setShortcutId(Notification.Builder builder, String id) {
        builder.setShortcutId(id);
    }

    public static void setTimeoutAfter(Notification.Builder builder, long ms) {
        // The value is in milliseconds, after which the notification is cancelled if it is still
        // showing.
        builder.setTimeoutAfter(ms);
    }

    public static void setGroupAlertBehavior(Notification.Builder builder, int behavior) {
        builder.setGroupAlertBehavior(behavior);
    }
}
