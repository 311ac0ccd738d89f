package app.config;

/**
 * Keeps every BaseAppConfig default unchanged. AppConfig uses it when no config was set.
 */
public class DefaultAppConfig extends BaseAppConfig {
}
