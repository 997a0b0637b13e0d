/*
 * Static forwards to Notification.Builder setters added in API 20: the local-only flag, the group
 * key, the sort key and the group-summary flag.
 */
package app.core;

import android.app.Notification;

public abstract class NotificationApi20 {
    public static void setLocalOnly(Notification.Builder builder, boolean localOnly) {
        builder.setLocalOnly(localOnly);
    }

    public static void setGroup(Notification.Builder builder, String group) {
        builder.setGroup(group);
    }

    public static void setSortKey(Notification.Builder builder, String sortKey) {
        builder.setSortKey(sortKey);
    }

    public static void setGroupSummary(Notification.Builder builder, boolean summary) {
        builder.setGroupSummary(summary);
    }
}
