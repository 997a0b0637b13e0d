/*
 * Caches one StateModel per key in a ModelStore and asks the factory only when the key has no
 * model yet.
 */
package app.core;

/** Gives the stored model for a key, creating it with the factory the first time. */
public final class ModelProvider {
    public final ModelStore store;
    public final ModelFactory factory;
    public final EmptyExtras extras;

    public ModelProvider(ModelStore store, ModelFactory factory, EmptyExtras extras) {
        this.store = store;
        this.factory = factory;
        this.extras = extras;
    }

    public StateModel getOrCreate(ClassRef ref, String key) {
        StateModel model = store.models.get(key);
        // A first call with key "a" creates and stores a model; later calls with "a" return that
        // same instance whatever class ref they pass.
        if (model == null) {
            model = factory.create(ref.jClass);
            store.models.put(key, model);
        }
        return model;
    }
}
