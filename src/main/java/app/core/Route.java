package app.core;

/** A destination a navigator is at. */
public interface Route {
}
