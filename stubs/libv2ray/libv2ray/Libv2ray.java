// Stand-in for the libv2ray proxy core (a Go library that can't be had here): the entry points
// the app calls. See CoreController for what the stand-in engine does.
package libv2ray;

public abstract class Libv2ray {
    public static volatile String envPath;

    public static void initCoreEnv(String path, String key) {
        envPath = path;
    }

    public static CoreController newCoreController(CoreCallbackHandler handler) {
        return new CoreController(handler);
    }
}
