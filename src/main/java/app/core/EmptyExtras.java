package app.core;

public final class EmptyExtras {
    public static final EmptyExtras INSTANCE = new EmptyExtras();
}
