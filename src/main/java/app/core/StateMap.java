/*
 * View model whose map keeps the saved-state handles in insertion order.
 */
package app.core;

import java.util.LinkedHashMap;

/** The model that keeps each saved-state handle by key. */
public final class StateMap extends ViewModel {
    public final LinkedHashMap entries = new LinkedHashMap();
}
