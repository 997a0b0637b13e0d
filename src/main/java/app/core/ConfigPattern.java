package app.core;

import java.nio.charset.Charset;
import java.util.regex.Pattern;

import okhttp3.MediaType;

/** A content type such as "application/json; charset=utf-8" (OkHttp's MediaType). */
public final class ConfigPattern {
    /** The type/subtype grammar of a content type. */
    public static final Pattern pattern = Pattern.compile("([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)/([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)");

    public final MediaType mediaType;

    public ConfigPattern(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public final Charset charset(Charset defaultValue) {
        return mediaType.charset(defaultValue);
    }

    @Override
    public final String toString() {
        return mediaType.toString();
    }
}
