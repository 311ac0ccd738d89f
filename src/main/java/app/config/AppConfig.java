package app.config;

public class AppConfig {

    private static volatile AppConfig instance;
    private BaseAppConfig config;

    private AppConfig() {
    }

    /**
     * Double-checked locking. It relies on the volatile instance field.
     */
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

    /**
     * Falls back to DefaultAppConfig when none was set. This lazy creation is not under the lock.
     */
    public BaseAppConfig getConfig() {
        if (config == null) {
            config = new DefaultAppConfig();
        }
        return config;
    }

    /** The defaults behind the saved settings: the current config. */
    public BaseAppConfig getDefaults() {
        return getConfig();
    }

    /** The stored settings: the current config. */
    public BaseAppConfig getSettings() {
        return getConfig();
    }

    public void setConfig(BaseAppConfig config) {
        this.config = config;
    }
}
