/*
 * Static helpers that pass a Notification.Builder and a value straight to the builder's
 * contextual-action and bubble-metadata setters, which Android added in API level 29.
 */
package app.core;

import android.app.Notification;

public abstract class NotificationApi29 {
    public static void setAllowSystemGeneratedContextualActions(Notification.Builder builder, boolean allowed) {
        builder.setAllowSystemGeneratedContextualActions(allowed);
    }

    public static void setBubbleMetadata(Notification.Builder builder, Notification.BubbleMetadata metadata) {
        builder.setBubbleMetadata(metadata);
    }
}
