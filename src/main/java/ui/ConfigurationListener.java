package ui;

import android.content.res.Configuration;

/**
 * Told by a container view when its configuration changes. Dialogs that only resize override
 * updateWidth; the others override onConfigurationChange.
 */
public interface ConfigurationListener {

    default void onConfigurationChange(Configuration newConfig) {
        updateWidth(newConfig);
    }

    default void updateWidth(Configuration newConfig) {
    }
}
