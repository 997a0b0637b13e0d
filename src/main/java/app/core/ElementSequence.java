package app.core;

import java.util.Iterator;

/** A sequence of elements that can be iterated again and again. */
public interface ElementSequence {
    Iterator iterator();
}
