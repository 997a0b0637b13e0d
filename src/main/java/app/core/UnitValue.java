/*
 * No-value marker object; the private constructor keeps INSTANCE the only one, so callers can
 * compare by identity.
 */
package app.core;

/** The single "no value" result of the decompiled continuations (Kotlin's Unit). */
public final class UnitValue {
    public static final UnitValue INSTANCE = new UnitValue();

    private UnitValue() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
