/*
 * A concrete BaseConfig, built either empty or from an existing BaseConfig.
 */
package app.core;

public final class DefaultConfig extends BaseConfig {
    public DefaultConfig() {
    }

    public DefaultConfig(BaseConfig source) {
        super(source);
    }
}
