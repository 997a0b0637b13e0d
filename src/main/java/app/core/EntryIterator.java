package app.core;

import java.util.Iterator;

/** Iterates the entries of the map behind the views. */
public final class EntryIterator implements Iterator {
    public final Iterator entries;

    public EntryIterator(ArrayMapCollections collections) {
        this.entries = collections.map.entrySet().iterator();
    }

    @Override
    public boolean hasNext() {
        return this.entries.hasNext();
    }

    @Override
    public Object next() {
        return this.entries.next();
    }

    @Override
    public void remove() {
        this.entries.remove();
    }
}
