/*
 * Holds plain fields only; setStyle just stores the style, and limitLength trims a text before it
 * is stored.
 */
package app.core;

import android.app.Notification;
import android.app.PendingIntent;
import android.os.Bundle;

import java.util.ArrayList;

/** The fields of a notification being built, read back when the platform builder is filled. */
public final class NotificationBuilder {
    public ArrayList invisibleActions;
    public boolean showWhen;
    public boolean allowSystemActions;
    public Notification notification;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public CharSequence subText;
    public PendingIntent contentIntent;
    public Bundle extras;
    public TextStyle style;

    // Longer texts are cut, as the platform would do.
    public static CharSequence limitLength(CharSequence text) {
        // A 6000-character text keeps its first 5120 characters, while null or shorter text comes
        // back unchanged.
        return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
    }

    public void setStyle(TextStyle style) {
        this.style = style;
    }
}
