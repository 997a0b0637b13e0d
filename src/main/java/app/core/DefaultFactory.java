/*
 * Factory that ignores the requested class and extras and always returns a new StateMap.
 */
package app.core;

public final class DefaultFactory implements FactoryInterface {
    @Override
    public final ViewModel create(Class modelClass, CreationExtras extras) {
        return new StateMap();
    }
}
