package app.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ArrayHelpers {
    /** A new list that can grow, holding the array's elements. */
    public static List asList(Object[] elements) {
        return new ArrayList(Arrays.asList(elements));
    }
}
