package app.core;

import android.app.Notification;
import android.media.AudioAttributes;
import android.net.Uri;

/**
 * Static forwards to Notification.Builder setters added in API 21: category, accent colour,
 * lock-screen visibility, public version, sound with audio attributes, and people.
 */
public abstract class NotificationApi21 {
    public static void setCategory(Notification.Builder builder, String category) {
        builder.setCategory(category);
    }

    public static void setColor(Notification.Builder builder, int color) {
        builder.setColor(color);
    }

    public static void setVisibility(Notification.Builder builder, int visibility) {
        builder.setVisibility(visibility);
    }

    public static void setPublicVersion(Notification.Builder builder, Notification notification) {
        // The public version is the notification shown in place of this one on a secure lock
        // screen when visibility is private.
        builder.setPublicVersion(notification);
    }

    public static void setSound(Notification.Builder builder, Uri sound, AudioAttributes attributes) {
        builder.setSound(sound, attributes);
    }

    public static void addPerson(Notification.Builder builder, String uri) {
        builder.addPerson(uri);
    }
}
