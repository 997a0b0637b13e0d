package app.core;

/** A model kept by a ModelProvider. */
public abstract class StateModel {
}
