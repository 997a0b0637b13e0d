package app.core;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;
import okhttp3.internal.Util;

/** OkHttp's small helpers: timeout checks, the empty request body, BOM charsets, quiet close. */
public final class Durations {
    /** The empty body a DELETE sends. */
    public static final RequestBody trafficScope = Util.EMPTY_REQUEST;

    /** A timeout in milliseconds, refused when negative or out of int range, as OkHttp does. */
    public static int checkDuration(long duration, TimeUnit unit) {
        if (duration < 0L) {
            throw new IllegalStateException("timeout < 0");
        }
        long millis = unit.toMillis(duration);
        if (millis > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("timeout too large.");
        }
        if (millis == 0L && duration > 0L) {
            throw new IllegalArgumentException("timeout too small.");
        }
        return (int) millis;
    }

    /** Skips a byte order mark and returns the charset it names, else the given one. */
    public static Charset detectCharset(InstrumentedInputStream source, Charset charset) throws IOException {
        return Util.readBomAsCharset(source.source, charset);
    }

    public static void release(ResourceSink sink) {
        Util.closeQuietly(sink);
    }
}
