package app.core;

import kotlin.jvm.functions.Function0;

/** Shared initializer; {@link #kind} selects what it makes for {@link #owner}. */
public final class Factory implements Function0 {
    public final int kind;
    public final Object owner;

    public Factory(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 6:
                // The settings of a RulesFragment.
                return Prefs.Companion.get(((RulesFragment) this.owner).requireContext());
            case 7:
                // The saved-state handles' model of the store owner.
                return new DefaultFactory().create(StateMap.class, null);
            default:
                throw new IllegalStateException("kind " + this.kind);
        }
    }
}
