package app.core;

import java.util.LinkedHashSet;

public final class SmallSet extends LinkedHashSet {
    public SmallSet(int capacity) {
        super(capacity);
    }
}
