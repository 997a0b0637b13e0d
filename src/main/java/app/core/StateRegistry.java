package app.core;

/** Where saved-state providers are registered. */
public class StateRegistry {
}
