package app.core;

import okio.BufferedSource;

/** The source a SourceCloser hands out and releases. */
public final class ResourceSink extends InstrumentedInputStream {
    public ResourceSink(BufferedSource source) {
        super(source);
    }
}
