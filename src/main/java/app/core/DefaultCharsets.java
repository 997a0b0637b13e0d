package app.core;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class DefaultCharsets {
    /** UTF-8, the default charset of request and response text. */
    public static final Charset tunFd = StandardCharsets.UTF_8;
}
