package app.core;

import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/** The client's cookie jar: it keeps no cookies. */
public final class CallbackHolder implements CookieJar {
    @Override
    public final void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
    }

    @Override
    public final List<Cookie> loadForRequest(HttpUrl url) {
        return Collections.emptyList();
    }
}
