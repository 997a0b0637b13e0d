/*
 * A LinkedHashMap with index-based access, where an index is a position in insertion order. Each
 * index operation walks the keys or copies the entry set, so it takes time linear in the map's
 * size.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** The map behind the key and entry views, read by index in insertion order. */
public final class ArrayMapCollections {
    public final LinkedHashMap map = new LinkedHashMap();

    public int mapSize() {
        return this.map.size();
    }

    public Map asMap() {
        return this.map;
    }

    public void putEntry(Object key, Object value) {
        this.map.put(key, value);
    }

    public void clearMap() {
        this.map.clear();
    }

    public int indexOfKey(Object key) {
        int index = 0;
        for (Object k : this.map.keySet()) {
            // Objects.equals lets a null key be found; -1 means the key is absent.
            if (Objects.equals(k, key)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /** The key (offset 0) or the value (offset 1) at the index. */
    public Object entryAt(int index, int offset) {
        // The entry set is copied into a list on every call. An index outside 0..size-1 throws
        // IndexOutOfBoundsException, and any offset other than 0 gives the value.
        Map.Entry entry = (Map.Entry) new ArrayList(this.map.entrySet()).get(index);
        return offset == 0 ? entry.getKey() : entry.getValue();
    }

    public void removeAt(int index) {
        // Removal goes through the key, so every later entry moves down one index.
        this.map.remove(entryAt(index, 0));
    }

    public Object[] toArrayAt(Object[] array, int offset) {
        Collection items = offset == 0 ? this.map.keySet() : this.map.values();
        // toArray fills the given array if it is large enough, and otherwise allocates a new one
        // of the same type.
        return items.toArray(array);
    }

    public static boolean setEquals(Set set, Object obj) {
        if (set == obj) {
            return true;
        }
        if (!(obj instanceof Set)) {
            return false;
        }
        Set other = (Set) obj;
        // Equal sizes plus containsAll mean the two sets hold the same members; order is ignored.
        return set.size() == other.size() && set.containsAll(other);
    }
}
