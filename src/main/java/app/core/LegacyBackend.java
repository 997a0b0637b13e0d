package app.core;

/** The backend for API levels before 34. */
public final class LegacyBackend implements PlatformBackend {
}
