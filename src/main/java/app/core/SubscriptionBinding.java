package app.core;

/** The client's call dispatcher setting (OkHttp's default Dispatcher). */
public final class SubscriptionBinding {
    public final int kind;

    public SubscriptionBinding(int kind) {
        this.kind = kind;
    }
}
