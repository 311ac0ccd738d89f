package adconfig;

/**
 * Keeps every AdConfig default unchanged.
 */
public class DefaultAdConfig extends AdConfig {
}
