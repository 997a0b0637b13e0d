/*
 * Holds one value in an AtomicReference, starting as null, so threads can read and swap it
 * atomically.
 */
package app.core;

import java.util.concurrent.atomic.AtomicReference;

public final class ReferenceHolder {
    public final AtomicReference ref = new AtomicReference<>(null);
}
