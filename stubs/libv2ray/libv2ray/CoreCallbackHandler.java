// Stand-in for the libv2ray proxy core (a Go library that can't be had here): the callback
// interface the core calls on start, stop and status lines.
package libv2ray;

public interface CoreCallbackHandler {
    long onEmitStatus(long code, String message);

    long shutdown();

    long startup();
}
