/*
 * Exposes an array-backed map owned by ArrayMapCollections as a java.util.Set. Each query and
 * mutation is forwarded to the owner through mapSize, indexOfKey, entryAt, putEntry, removeAt,
 * clearMap, asMap and toArrayAt, and the view stores nothing but its kind and owner. The entry
 * view allows addAll and clear, but its add, remove, removeAll, retainAll and both toArray forms
 * throw UnsupportedOperationException. The key view allows remove, removeAll, retainAll, clear and
 * toArray, but never add or addAll.
 */
package app.core;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Set view over an array-backed map: kind 0 exposes the entries, any other kind exposes the keys.
 */
public final class MapCollectionView implements Set {
    public final int kind;
    public final ArrayMapCollections collections;

    /**
     * The owner reference is stored as given and kind is fixed for the life of the view, so every
     * call reads the owner's current contents.
     */
    public MapCollectionView(ArrayMapCollections owner, int i) {
        this.kind = i;
        this.collections = owner;
    }

    @Override // java.util.Collection
    public final boolean add(Object obj) {
        // Single-element add is refused by both kinds.
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override // java.util.Collection
    public final boolean addAll(Collection collection) {
        switch (this.kind) {
            case 0:
                ArrayMapCollections owner = this.collections;
                // Change is detected only by comparing sizes before and after. Putting an entry
                // whose key already exists, even with a new value, therefore reports false: adding
                // (a,1) when a already maps to 2 leaves the size unchanged and returns false.
                int sizeBefore = owner.mapSize();
                Iterator it = collection.iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    owner.putEntry(entry.getKey(), entry.getValue());
                }
                return sizeBefore != owner.mapSize();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override // java.util.Collection
    public final void clear() {
        // Both kinds clear the entire owner map, because emptying the set of keys or entries means
        // removing every mapping.
        switch (this.kind) {
            case 0:
                this.collections.clearMap();
                return;
            default:
                this.collections.clearMap();
                return;
        }
    }

    @Override // java.util.Collection
    public final boolean contains(Object obj) {
        switch (this.kind) {
            case 0:
                ArrayMapCollections owner = this.collections;
                boolean found = false;
                // An entry matches only when its key is present and the stored value equals its
                // value. A stored null matches a null value. Anything that is not a Map.Entry
                // never matches.
                if (obj instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) obj;
                    Object key = entry.getKey();
                    int index = owner.indexOfKey(key);
                    if (index >= 0) {
                        // Slot 1 of entryAt is the value for that index. Slot 0 is the key, which
                        // is how the hashCode and toArray loops read it.
                        Object stored = owner.entryAt(index, 1);
                        Object value = entry.getValue();
                        if (stored == value || (stored != null && stored.equals(value))) {
                            found = true;
                        }
                    }
                }
                return found;
            default:
                return this.collections.indexOfKey(obj) >= 0;
        }
    }

    @Override // java.util.Collection
    public final boolean containsAll(Collection collection) {
        switch (this.kind) {
            case 0:
                // Returns true once the iterator runs out and false at the first element that is
                // not contained. An empty collection therefore gives true.
                Iterator it = collection.iterator();
                do {
                    if (it.hasNext()) {
                    } else {
                        return true;
                    }
                } while (contains(it.next()));
                return false;
            default:
                // The key branch checks membership through the owner's map form instead of calling
                // indexOfKey directly.
                Map map = this.collections.asMap();
                Iterator it2 = collection.iterator();
                do {
                    if (it2.hasNext()) {
                    } else {
                        return true;
                    }
                } while (map.containsKey(it2.next()));
                return false;
        }
    }

    @Override // java.util.Collection
    public final boolean equals(Object obj) {
        switch (this.kind) {
            case 0:
            default:
                // Both kinds defer to the shared set-equality helper on ArrayMapCollections.
                return ArrayMapCollections.setEquals(this, obj);
        }
    }

    @Override // java.util.Collection
    public final int hashCode() {
        switch (this.kind) {
            case 0:
                // Follows the Map.Entry hash rule: the sum over mappings of key hash XOR value
                // hash, with null counted as 0. For example, one mapping whose key hashes to 5 and
                // value hashes to 3 contributes 5 ^ 3 = 6.
                ArrayMapCollections owner = this.collections;
                int index = owner.mapSize() - 1;
                int i = 0;
                while (index >= 0) {
                    Object key = owner.entryAt(index, 0);
                    Object value = owner.entryAt(index, 1);
                    i += (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
                    index--;
                }
                return i;
            default:
                ArrayMapCollections owner2 = this.collections;
                // The key hash is the plain sum of key hashes (null counts as 0), which matches
                // the Set rule that equal sets have equal hashes.
                int index2 = owner2.mapSize() - 1;
                int i2 = 0;
                while (index2 >= 0) {
                    Object key2 = owner2.entryAt(index2, 0);
                    i2 += key2 == null ? 0 : key2.hashCode();
                    index2--;
                }
                return i2;
        }
    }

    @Override // java.util.Collection
    public final boolean isEmpty() {
        switch (this.kind) {
            case 0:
                return this.collections.mapSize() == 0;
            default:
                return this.collections.mapSize() == 0;
        }
    }

    @Override // java.util.Collection, java.util.Set, java.lang.Iterable
    public final Iterator iterator() {
        switch (this.kind) {
            case 0:
                // Entries and keys are iterated by different iterator types over the same owner.
                return new EntryIterator(this.collections);
            default:
                return new IndexedIterator(this.collections, 0);
        }
    }

    @Override // java.util.Collection
    public final boolean remove(Object obj) {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                ArrayMapCollections owner = this.collections;
                // The key is looked up first. A missing key returns false and leaves the map
                // untouched.
                int index = owner.indexOfKey(obj);
                if (index < 0) {
                    return false;
                }
                owner.removeAt(index);
                return true;
        }
    }

    @Override // java.util.Collection
    public final boolean removeAll(Collection collection) {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                Map map = this.collections.asMap();
                // As in addAll, the result is whether the size changed. Removing [x, y] when only
                // x is a key drops the size by one and returns true.
                int size = map.size();
                Iterator it = collection.iterator();
                while (it.hasNext()) {
                    map.remove(it.next());
                }
                return size != map.size();
        }
    }

    @Override // java.util.Collection
    public final boolean retainAll(Collection collection) {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                Map map = this.collections.asMap();
                int size = map.size();
                // Removal goes through the key-set iterator's remove, so the map is never changed
                // directly while it is being walked.
                Iterator it = map.keySet().iterator();
                while (it.hasNext()) {
                    if (!collection.contains(it.next())) {
                        it.remove();
                    }
                }
                return size != map.size();
        }
    }

    @Override // java.util.Collection
    public final int size() {
        switch (this.kind) {
            case 0:
            default:
                return this.collections.mapSize();
        }
    }

    @Override // java.util.Collection
    public final Object[] toArray() {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                ArrayMapCollections owner = this.collections;
                int count = owner.mapSize();
                // The array is sized to the current mapSize and filled with keys from slot 0 in
                // index order, so an empty map gives an empty array.
                Object[] array = new Object[count];
                for (int i = 0; i < count; i++) {
                    array[i] = owner.entryAt(i, 0);
                }
                return array;
        }
    }

    @Override // java.util.Collection
    public final Object[] toArray(Object[] array) {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                // The typed form delegates to the owner with slot 0, the same key slot used by the
                // untyped form.
                return this.collections.toArrayAt(array, 0);
        }
    }
}
