/*
 * Collects default HTTP client settings in one holder: a new dispatcher and connection pool, empty
 * interceptor lists, no cookies, retries and redirects turned on, and 10000 ms read, write and
 * connect timeouts. Connection specs and protocols come from shared defaults on HttpClient. The
 * socket factory, proxy selector and certificate pinner come from platform or library defaults.
 */
package app.core;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;

import javax.net.SocketFactory;

import okhttp3.CertificatePinner;
import okhttp3.ConnectionPool;
import okhttp3.CookieJar;
import okhttp3.Dispatcher;
import kotlin.jvm.internal.Intrinsics;

public final class HttpClientConfig {
    public final Dispatcher dispatcher;
    public final ConnectionPool connectionPool;
    public final ArrayList interceptors;
    public final ArrayList networkInterceptors;
    public final CookieJar cookieJar;
    public boolean retryOnConnectionFailure;
    public final EdgeTreatmentX defaultAuthenticator;
    public final boolean followRedirects;
    public final boolean followSslRedirects;
    public final EdgeTreatmentX authenticator;
    public final EdgeTreatmentX proxyAuthenticator;
    public final EdgeTreatmentX proxyNoAuthenticator;
    public final SocketFactory socketFactory;
    public final List connectionSpecs;
    public final List protocols;
    public final ProxySelector proxySelector;
    public final CertificatePinner certificatePinner;
    /**
     * Timeouts are in milliseconds. They and retryOnConnectionFailure are the only non-final
     * fields, so they are the only settings a caller can change after construction.
     */
    public int readTimeout = 10000;
    public int writeTimeout = 10000;
    public int connectTimeout = 10000;

    public HttpClientConfig() {
        this.dispatcher = new Dispatcher();
        this.connectionPool = new ConnectionPool();
        this.interceptors = new ArrayList();
        this.networkInterceptors = new ArrayList();
        this.cookieJar = CookieJar.NO_COOKIES;
        this.retryOnConnectionFailure = true;
        this.defaultAuthenticator = EdgeTreatmentX.NONE;
        this.followRedirects = true;
        this.followSslRedirects = true;
        this.authenticator = EdgeTreatmentX.STANDARD;
        this.proxyAuthenticator = EdgeTreatmentX.PROXY;
        // This reuses the instance already stored in defaultAuthenticator, so it has to be
        // assigned after that field.
        this.proxyNoAuthenticator = this.defaultAuthenticator;
        SocketFactory defaultSocketFactory = SocketFactory.getDefault();
        // Fails at construction with a null-check error if the platform returns no default socket
        // factory.
        Intrinsics.checkNotNullExpressionValue(defaultSocketFactory, "getDefault()");
        this.socketFactory = defaultSocketFactory;
        this.connectionSpecs = HttpClient.DEFAULT_CONNECTION_SPECS;
        this.protocols = HttpClient.DEFAULT_PROTOCOLS;
        this.proxySelector = ProxySelector.getDefault();
        this.certificatePinner = CertificatePinner.DEFAULT;
    }
}
