/*
 * Copies an array into a new, resizable ArrayList that is not linked to the array.
 */
package app.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class CollectionUtils {
    public static List listOf(Object[] items) {
        return new ArrayList(Arrays.asList(items));
    }
}
