/*
 * Thin static wrappers around platform calls for the status notification channel, foreground
 * service start, configuration color mode and canvas clipping. setChannelDescription and hideBadge
 * change a channel object, such as one from createStatusChannel, and are meant to be applied
 * before that channel is registered with NotificationManager.
 */
package app.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.IBinder;

public abstract class ApiHelpers {
    public static NotificationChannel createStatusChannel() {
        // Low importance, so status updates appear without sound.
        return new NotificationChannel("vpn_status", "VPN 状态", NotificationManager.IMPORTANCE_LOW);
    }

    /**
     * Returns whatever the provider hands back, null included.
     */
    public static IBinder binderOf(BinderProvider binderProvider) {
        return binderProvider.getBinder();
    }

    public static void noOp() {
    }

    public static void setChannelDescription(NotificationChannel notificationChannel) {
        notificationChannel.setDescription("显示当前连接状态、实时速度和流量");
    }

    /**
     * Android expects the started service to call startForeground soon after starting, or the
     * system stops it.
     */
    public static void startForegroundCompat(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    /**
     * The raw int is stored as given, with no check against the Configuration color mode flags.
     */
    public static void setColorMode(Configuration configuration, int i) {
        configuration.colorMode = i;
    }

    public static void clipOutRect(Canvas canvas, RectF rectF) {
        canvas.clipOutRect(rectF);
    }

    public static void hideBadge(NotificationChannel notificationChannel) {
        notificationChannel.setShowBadge(false);
    }
}
