/*
 * Lazy mapping iterator: hasNext asks the source, and next maps exactly one source element through
 * the owner's sink, so nothing is computed ahead.
 */
package app.core;

import java.util.Iterator;

/** Iterates the source of a SourceIterable, mapping each element through its sink. */
public final class SourceIterableIterator implements Iterator {
    public final SourceIterable owner;
    public final Iterator source;

    public SourceIterableIterator(SourceIterable owner) {
        this.owner = owner;
        // The source iterator is taken once here, so each iterator walks the source from its start
        // on its own.
        this.source = owner.source.iterator();
    }

    @Override
    public boolean hasNext() {
        return this.source.hasNext();
    }

    @Override
    public Object next() {
        return this.owner.sink.invoke(this.source.next());
    }
}
