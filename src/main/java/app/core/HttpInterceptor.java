package app.core;

import java.io.IOException;

import okhttp3.Interceptor;

/** An OkHttp interceptor of the panel client; it passes each request on unchanged. */
public final class HttpInterceptor implements Interceptor {
    public final int kind;

    public HttpInterceptor(int kind) {
        this.kind = kind;
    }

    @Override
    public final okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
