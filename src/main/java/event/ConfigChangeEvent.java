package event;

import android.content.res.Configuration;

/**
 * Carries the new Configuration exactly as passed to the constructor.
 */
public class ConfigChangeEvent {
    private final Configuration configuration;

    public ConfigChangeEvent(Configuration configuration) {
        this.configuration = configuration;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
