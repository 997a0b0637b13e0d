/*
 * Adds every element of an iterable to a collection and returns true if any single add changed the
 * collection.
 */
package app.core;

import java.util.Collection;

public final class CollectionHelpers {
    public static boolean addAll(Collection target, Iterable elements) {
        boolean changed = false;
        for (Object element : elements) {
            // The non-short-circuit |= keeps adding after an add returns false.
            changed |= target.add(element);
        }
        return changed;
    }
}
