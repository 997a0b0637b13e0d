package app.core;

/** A screen-scoped model kept across configuration changes. */
public abstract class ViewModel {
}
