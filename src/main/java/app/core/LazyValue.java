/*
 * Computes a value once under the object lock; a null initializer marks the value as made.
 */
package app.core;

import kotlin.jvm.functions.Function0;

/** A value made by its initializer on the first getValue call. */
public final class LazyValue {
    public Function0 initializer;
    public Object value;

    public LazyValue(Function0 initializer) {
        this.initializer = initializer;
    }

    public final synchronized Object getValue() {
        // If the initializer throws, it stays set and the next call tries again.
        if (this.initializer != null) {
            this.value = this.initializer.invoke();
            this.initializer = null;
        }
        return this.value;
    }
}
