package app.core;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

/** The OkHttp client built from an HttpClientConfig. */
public final class HttpClient {
    public static final List DEFAULT_CONNECTION_SPECS = Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT);
    public static final List DEFAULT_PROTOCOLS = Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1);

    public final OkHttpClient client;

    public HttpClient(HttpClientConfig config) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(config.readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(config.writeTimeout, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(config.retryOnConnectionFailure)
                .followRedirects(config.followRedirects)
                .followSslRedirects(config.followSslRedirects)
                .socketFactory(config.socketFactory)
                .connectionSpecs(config.connectionSpecs)
                .protocols(config.protocols)
                .cookieJar(config.cookieJar);
        for (Object interceptor : config.interceptors) {
            builder.addInterceptor((Interceptor) interceptor);
        }
        for (Object interceptor : config.networkInterceptors) {
            builder.addNetworkInterceptor((Interceptor) interceptor);
        }
        this.client = builder.build();
    }
}
