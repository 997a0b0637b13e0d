package app.core;

public interface DeferredAction {
    void execute();
}
