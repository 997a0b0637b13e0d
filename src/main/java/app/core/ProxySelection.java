package app.core;

/** The client's proxy selector setting (the system default). */
public final class ProxySelection {
    public static final ProxySelection DEFAULT = new ProxySelection();
}
