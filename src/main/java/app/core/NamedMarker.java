/*
 * A sentinel object that prints as its name in angle brackets, so "CLOSED" prints as "<CLOSED>".
 */
package app.core;

/** A named marker object that stands for a special state in a slot. */
public final class NamedMarker {
    public final String name;
    public final int kind;

    public NamedMarker(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "<" + this.name + '>';
    }
}
