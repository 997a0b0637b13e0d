package app.core;

import java.util.Collections;
import java.util.Set;

public abstract class EmptySetHolder {
    public static final Set<String> INSTANCE = Collections.emptySet();
}
