package app.dialogstyle;

import dialogoptions.DialogOptions;

/**
 * Look of a clean dialog: dark or light, blurred backdrop, custom or transparent background.
 */
public interface DialogStyle extends DialogOptions {

    DialogStyle setDarkMode(boolean darkMode);

    DialogStyle setBlurEnabled(boolean blurEnabled);

    boolean isDarkMode();

    boolean isBlurEnabled();

    boolean hasCustomBackground();

    boolean isTransparent();
}
