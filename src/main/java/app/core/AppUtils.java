package app.core;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public final class AppUtils {
    /** A request body of the text in the given content type. */
    public static RequestBody createBody(String content, ConfigPattern contentType) {
        return RequestBody.create(content, contentType == null ? null : contentType.mediaType);
    }

    /** Parses a content type; throws IllegalArgumentException when it isn't one. */
    public static ConfigPattern toConfigPattern(String contentType) {
        return new ConfigPattern(MediaType.get(contentType));
    }

    /** Parses a content type; throws IllegalArgumentException when it isn't one. */
    public static ConfigPattern parseConfig(String contentType) {
        return toConfigPattern(contentType);
    }
}
