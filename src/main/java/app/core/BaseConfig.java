/*
 * A configuration base whose two constructors, the copying one included, set no state.
 */
package app.core;

/** A configuration that can be built empty or copied from another. */
public class BaseConfig {
    public BaseConfig() {
    }

    public BaseConfig(BaseConfig source) {
    }
}
