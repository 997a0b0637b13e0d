package app.core;

/** The window insets behind an InsetsSnapshot. */
public final class InsetsImpl {
    public final InsetValues system;

    public InsetsImpl(InsetValues system) {
        this.system = system;
    }

    public InsetValues getInsets(int typeMask) {
        return system;
    }

    public InsetValues systemInsets() {
        return system;
    }

    public InsetsSnapshot consumeInsets() {
        return new InsetsSnapshot(new InsetsImpl(InsetValues.EMPTY));
    }
}
