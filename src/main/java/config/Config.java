package config;

/**
 * Switches of the media module. giftDialogEnabled lets a gift dialog stand before actions that
 * open a partner app (MediaItemSheet's trim action).
 */
public class Config {

    public static final boolean giftDialogEnabled = true;
}
