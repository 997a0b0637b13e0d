/*
 * Returns a collection's size without iterating over it; any other iterable gets the fixed value
 * 10.
 */
package app.core;

import java.util.Collection;

public final class CollectionsSizes {
    /** The size of a collection; 10 for any other iterable. */
    public static int sizeOrDefault(Iterable iterable) {
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }
}
