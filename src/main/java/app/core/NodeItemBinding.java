package app.core;

/** Request-builder role: builds a panel Request over OkHttp's Request.Builder. */
public final class NodeItemBinding {
    public final okhttp3.Request.Builder builder;

    public NodeItemBinding() {
        this.builder = new okhttp3.Request.Builder();
    }

    public final NodeItemBinding url(String url) {
        builder.url(url);
        return this;
    }

    public final NodeItemBinding method(String method, okhttp3.RequestBody body) {
        builder.method(method, body);
        return this;
    }

    public final NodeItemBinding header(String name, String value) {
        builder.header(name, value);
        return this;
    }

    public final Request build() {
        return new Request(builder.build());
    }
}
