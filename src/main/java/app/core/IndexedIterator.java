package app.core;

import java.util.Iterator;

/** Iterates the keys (offset 0) or the values (offset 1) of the map behind the views. */
public final class IndexedIterator implements Iterator {
    public final Iterator items;

    public IndexedIterator(ArrayMapCollections collections, int offset) {
        this.items = (offset == 0 ? collections.map.keySet() : collections.map.values()).iterator();
    }

    @Override
    public boolean hasNext() {
        return this.items.hasNext();
    }

    @Override
    public Object next() {
        return this.items.next();
    }

    @Override
    public void remove() {
        this.items.remove();
    }
}
