/*
 * Creates a StateModel for the class a ModelProvider asks for.
 */
package app.core;

public interface ModelFactory {
    StateModel create(Class modelClass);
}
