package app.core;

/** Owns the models of a screen. */
public interface StoreOwner {
}
