// Stand-in for the libv2ray proxy core (a Go library that can't be had here). It is no proxy:
// startLoop checks the config JSON (it must parse and hold an outbound tagged "proxy"), then
// reads the TUN descriptor and counts the bytes the apps send as "proxy" uplink; it sends
// nothing back. measureDelay times a TCP connect to the proxy outbound's server and port.
package libv2ray;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CoreController {
    private final CoreCallbackHandler handler;
    private volatile boolean running;
    private final AtomicLong uplink = new AtomicLong();
    private JSONObject proxy;
    public Object processFinder;

    CoreController(CoreCallbackHandler handler) {
        this.handler = handler;
    }

    public boolean getIsRunning() {
        return running;
    }

    public void registerProcessFinder(Object finder) {
        this.processFinder = finder;
    }

    public synchronized void startLoop(String config, int fd) {
        if (running) return;
        JSONArray outbounds;
        try {
            outbounds = new JSONObject(config).optJSONArray("outbounds");
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad config: " + e.getMessage(), e);
        }
        proxy = null;
        for (int i = 0; outbounds != null && i < outbounds.length(); i++) {
            JSONObject o = outbounds.optJSONObject(i);
            if (o != null && "proxy".equals(o.optString("tag"))) proxy = o;
        }
        if (proxy == null) throw new IllegalArgumentException("bad config: no outbound tagged proxy");
        FileDescriptor tun = new FileDescriptor();
        try {
            Field f = FileDescriptor.class.getDeclaredField("fd");
            f.setAccessible(true);
            f.setInt(tun, fd);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        running = true;
        Thread reader = new Thread(() -> readTun(new FileInputStream(tun)), "core-tun");
        reader.setDaemon(true);
        reader.start();
        handler.startup();
        handler.onEmitStatus(0, "started on fd " + fd);
    }

    // Polls instead of blocking in read, so a stopped core never reads the descriptor again.
    private void readTun(FileInputStream in) {
        byte[] buf = new byte[8192];
        try {
            while (running) {
                int n = in.available();
                if (n > 0) {
                    int r = in.read(buf, 0, Math.min(n, buf.length));
                    if (r > 0) uplink.addAndGet(r);
                } else {
                    Thread.sleep(20);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the descriptor was closed: nothing more to read
        }
    }

    public synchronized void stopLoop() {
        if (!running) return;
        running = false;
        handler.shutdown();
    }

    public String queryAllOutboundTrafficStats() {
        return "proxy,uplink," + uplink.getAndSet(0) + ";proxy,downlink,0";
    }

    /**
     * The url argument is ignored in this stub, and no traffic goes through a proxy; the libv2ray
     * core instead times a request to that url sent through its running proxy.
     */
    public long measureDelay(String url) throws Exception {
        JSONObject server = proxy.getJSONObject("settings").getJSONArray("vnext").getJSONObject(0);
        long start = System.nanoTime();
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(server.getString("address"), server.getInt("port")), 5000);
        }
        return Math.max(1L, (System.nanoTime() - start + 999_999L) / 1_000_000L);
    }
}
