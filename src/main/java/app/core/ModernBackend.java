package app.core;

/** The backend for API 34 and newer. */
public final class ModernBackend implements PlatformBackend {
}
