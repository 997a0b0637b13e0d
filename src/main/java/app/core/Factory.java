package app.core;

import kotlin.jvm.functions.Function0;

/** Initializers of the LazyValue fields; kind picks what target makes. */
public final class Factory implements Function0 {
    public final int kind;
    public final Object target;

    public Factory(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        // Kind 6: the settings of a RulesFragment.
        return Prefs.Companion.get(((RulesFragment) this.target).requireContext());
    }
}
