/*
 * Concrete AppConfig2 with no overrides, so every field keeps its declared default.
 */
package app.config;

public class DefaultAppConfig extends AppConfig2 {
}
