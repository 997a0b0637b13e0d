/*
 * The key-to-model map that ModelProvider reads and fills.
 */
package app.core;

import java.util.HashMap;

public final class ModelStore {
    public final HashMap<String, StateModel> models = new HashMap<>();
}
