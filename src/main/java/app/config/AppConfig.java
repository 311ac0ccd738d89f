/*
 * Lazily created singleton holding one AppConfig2, with getConfig supplying a DefaultAppConfig
 * when none is set. The defaults and settings getters return that same object, so a write made
 * through one is seen through the other.
 */
package app.config;

public class AppConfig {

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile AppConfig instance;
    private AppConfig2 config;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    public AppConfig2 getConfig() {
        // A null config, including one passed to setConfig(null), is replaced by a fresh
        // DefaultAppConfig on the next read.
        if (config == null) {
            config = new DefaultAppConfig();
        }
        return config;
    }

    /** The defaults behind the saved settings: the current config. */
    public AppConfig2 getDefaults() {
        return getConfig();
    }

    /** The stored settings: the current config. */
    public AppConfig2 getSettings() {
        return getConfig();
    }

    public void setConfig(AppConfig2 config) {
        this.config = config;
    }
}
