/*
 * Holds one Android Configuration, set once through of() and returned by getConfiguration as the
 * same reference that was passed in.
 */
package event;

import android.content.res.Configuration;

public class ConfigurationHolder {
    private final Configuration configuration;

    private ConfigurationHolder(Configuration configuration) {
        this.configuration = configuration;
    }

    public static ConfigurationHolder of(Configuration configuration) {
        return new ConfigurationHolder(configuration);
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
