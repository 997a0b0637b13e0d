package app.core;

/** The platform implementation chosen by API level. */
public interface PlatformBackend {
}
