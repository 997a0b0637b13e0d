package app.core;

/** Shared platform helper. */
public final class PlatformHelper {
}
