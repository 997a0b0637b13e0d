package app.core;

/** The client's connection pool setting (OkHttp's default ConnectionPool). */
public final class ConnectionPoolState {
    public final int kind;

    public ConnectionPoolState(int kind) {
        this.kind = kind;
    }
}
