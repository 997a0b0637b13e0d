package app.core;

public abstract class PlatformSupport {
    public static final PlatformHelper sharedHelper;
    public static final PlatformBackend backend;

    static {
        PlatformHelper helper = new PlatformHelper();
        sharedHelper = helper;
        Integer apiLevel = SdkInfo.apiLevel;
        // An unknown (null) API level is treated like 34 or newer.
        backend = (apiLevel == null || apiLevel.intValue() >= 34) ? new ModernBackend() : new LegacyBackend();
    }
}
