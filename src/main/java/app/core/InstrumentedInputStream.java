package app.core;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;

import okio.BufferedSource;

/** A response body's byte source (OkHttp's okio source). */
public abstract class InstrumentedInputStream implements Closeable {
    public final BufferedSource source;

    public InstrumentedInputStream(BufferedSource source) {
        this.source = source;
    }

    public final String readString(Charset charset) throws IOException {
        return source.readString(charset);
    }

    @Override
    public final void close() throws IOException {
        source.close();
    }
}
