/*
 * Picks the platform backend once at class load. ModernBackend is used on API 34 or newer, or when
 * the API level is unknown, and LegacyBackend is used below that.
 */
package app.core;

import android.os.Build;

public abstract class PlatformSupport {
    public static final PlatformHelper sharedHelper;
    public static final PlatformBackend backend;

    static {
        sharedHelper = new PlatformHelper();
        Integer apiLevel = SdkInfo.apiLevel;
        backend = (apiLevel == null || apiLevel.intValue() >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) ? new ModernBackend() : new LegacyBackend();
    }
}
