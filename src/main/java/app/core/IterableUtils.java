/*
 * Collects a ValueSequence into a List, picking the result by size: the shared empty list for
 * none, a one-element list for one, and an ArrayList otherwise.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class IterableUtils extends SequenceUtilsBase {
    public static final List collectToList(ValueSequence sequence) {
        Iterator it = sequence.iterator();
        if (!it.hasNext()) {
            return Collections.emptyList();
        }
        Object next = it.next();
        if (!it.hasNext()) {
            return CoroutineUtil.listOf(next);
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add(next);
        // A do-while is safe because hasNext was just checked true.
        do {
            arrayList.add(it.next());
        } while (it.hasNext());
        return arrayList;
    }
}
