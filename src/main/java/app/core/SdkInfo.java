/*
 * Reads the device API level once, at class load, and keeps null in place of a non-positive
 * SDK_INT.
 */
package app.core;

import android.os.Build;

public final class SdkInfo {
    /** The device's API level, or null when it is unknown. */
    public static final Integer apiLevel = Build.VERSION.SDK_INT > 0 ? Integer.valueOf(Build.VERSION.SDK_INT) : null;
}
