package app.core;

/** A built panel request (OkHttp's Request). */
public final class Request {
    public final okhttp3.Request request;

    public Request(okhttp3.Request request) {
        this.request = request;
    }
}
