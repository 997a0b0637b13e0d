package app.core;

import kotlin.jvm.functions.Function0;

/** A value made by its initializer on the first getValue call, then kept. */
public final class LazyValue {
    private static final Object UNSET = new Object();
    public Function0 initializer;
    public volatile Object value = UNSET;

    public LazyValue(Function0 initializer) {
        this.initializer = initializer;
    }

    public final synchronized Object getValue() {
        if (this.value == UNSET) {
            this.value = this.initializer.invoke();
            this.initializer = null;
        }
        return this.value;
    }
}
