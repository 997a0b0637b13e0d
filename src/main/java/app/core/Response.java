package app.core;

import java.io.Closeable;

/** A panel response: status code (trafficScope) and body (sessionToken), over OkHttp's Response. */
public final class Response implements Closeable {
    public final okhttp3.Response response;
    public final int trafficScope;
    public final SourceCloser sessionToken;

    public Response(okhttp3.Response response) {
        this.response = response;
        this.trafficScope = response.code();
        okhttp3.ResponseBody body = response.body();
        this.sessionToken = body == null ? null
                : new SourceCloser(body.contentType() == null ? null : new ConfigPattern(body.contentType()), body.contentLength(), new ResourceSink(body.source()), 1);
    }

    @Override
    public final void close() {
        response.close();
    }
}
