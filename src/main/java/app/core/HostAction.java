package app.core;

import kotlin.jvm.functions.Function0;

/** A callback on the profile host; kind 1 (the only one used) runs after a password change and reloads the profile. */
public final class HostAction implements Function0<UnitValue> {
    public final AccountHost host;
    public final int kind;

    public HostAction(AccountHost host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final UnitValue invoke() {
        this.host.refreshProfile();
        return UnitValue.INSTANCE;
    }
}
