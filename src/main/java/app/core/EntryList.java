/*
 * Holds a mutable, untyped list of entries that callers reach directly through a public field.
 */
package app.core;

import java.util.ArrayList;

public final class EntryList {
    public final ArrayList entries = new ArrayList();
}
