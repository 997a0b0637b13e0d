package app.core;

import java.io.Closeable;

import okhttp3.MediaType;
import okhttp3.internal.Util;
import okio.BufferedSource;

/**
 * A response body. For kind 0, contentType holds a content type string that is parsed on demand.
 * Any other kind holds an already parsed MediaType.
 */
public final class SourceCloser implements Closeable {
    public final int kind;
    public final Object contentType;
    public final long contentLength;
    public final BufferedSource source;

    public SourceCloser(Object contentType, long contentLength, BufferedSource source, int kind) {
        this.kind = kind;
        this.contentType = contentType;
        this.contentLength = contentLength;
        this.source = source;
    }

    /**
     * Both branches return contentLength, whatever the kind.
     */
    public final long contentLength() {
        switch (this.kind) {
            case 0:
            default:
                return this.contentLength;
        }
    }

    @Override
    public final void close() {
        // Releases the source returned by source(), which is the same field for every kind.
        Util.closeQuietly(source());
    }

    public final MediaType contentType() {
        switch (this.kind) {
            case 0:
                String str = (String) this.contentType;
                // A null string gives null rather than an exception.
                if (str == null) {
                    return null;
                }
                try {
                    return MediaType.get(str);
                } catch (IllegalArgumentException unused) {
                    return null;
                }
            default:
                return (MediaType) this.contentType;
        }
    }

    public final BufferedSource source() {
        switch (this.kind) {
            case 0:
            default:
                return this.source;
        }
    }
}
