/*
 * Pairs a source sequence with a mapping function; each iterator() call builds a new
 * SourceIterableIterator that reads both from this object.
 */
package app.core;

import java.util.Iterator;

public final class SourceIterable implements ElementSequence {
    public final ElementSequence source;
    public final ElementTransform sink;

    public SourceIterable(SourceSequence source, MappingFunction sink) {
        this.source = source;
        this.sink = sink;
    }

    @Override // app.core.ElementSequence
    public final Iterator iterator() {
        return new SourceIterableIterator(this);
    }
}
