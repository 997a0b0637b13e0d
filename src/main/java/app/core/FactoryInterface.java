package app.core;

/** Creates models of a given class. */
public interface FactoryInterface {
    ViewModel create(Class modelClass, CreationExtras extras);
}
