package config;

/** The style used until the application loads its own: no extra skins or colours. */
public class DefaultStyleConfig extends StyleConfig {
}
