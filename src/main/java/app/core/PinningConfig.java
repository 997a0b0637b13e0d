package app.core;

/** The client's certificate pinning setting (no pins). */
public final class PinningConfig {
    public static final PinningConfig DEFAULT = new PinningConfig();
}
