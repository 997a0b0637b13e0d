package app.core;

import java.io.Closeable;
import java.util.regex.Pattern;

/**
 * For kind 0, size holds a config string that is parsed on demand. Any other kind holds an already
 * parsed ConfigPattern.
 */
public final class SourceCloser implements Closeable {
    public final int kind;
    public final Object size;
    public final long handle;
    public final ResourceSink resource;

    public SourceCloser(Object obj, long j, ResourceSink resourceSink, int i) {
        this.kind = i;
        this.size = obj;
        this.handle = j;
        this.resource = resourceSink;
    }

    /**
     * Both branches return handle, whatever the kind.
     */
    public final long getSize() {
        switch (this.kind) {
            case 0:
            default:
                return this.handle;
        }
    }

    @Override
    public final void close() {
        // Releases the sink returned by getHandle, which is the same field for every kind.
        Durations.release(getHandle());
    }

    public final ConfigPattern toConfig() {
        switch (this.kind) {
            case 0:
                String str = (String) this.size;
                // A null string gives null rather than an exception.
                if (str == null) {
                    return null;
                }
                Pattern pattern = ConfigPattern.pattern;
                try {
                    return AppUtils.parseConfig(str);
                } catch (IllegalArgumentException unused) {
                    return null;
                }
            default:
                return (ConfigPattern) this.size;
        }
    }

    public final ResourceSink getHandle() {
        switch (this.kind) {
            case 0:
            default:
                return this.resource;
        }
    }
}
