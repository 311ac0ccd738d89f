package app.dialogstyle;

import android.content.Context;

import app.dialog3.DialogHelper;

public class DialogStyleImpl implements DialogStyle {

    private final Context context;
    private boolean darkMode;
    private boolean blurEnabled;

    public DialogStyleImpl(Context context) {
        this.context = context;
    }

    @Override
    public DialogStyle setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        return this;
    }

    @Override
    public DialogStyle setBlurEnabled(boolean blurEnabled) {
        this.blurEnabled = blurEnabled;
        return this;
    }

    @Override
    public boolean isDarkMode() {
        return darkMode;
    }

    @Override
    public boolean isBlurEnabled() {
        return blurEnabled;
    }

    /** The dark style draws the theme's dialog background. */
    @Override
    public boolean hasCustomBackground() {
        return darkMode;
    }

    /** A blurred backdrop shows through a transparent dialog background. */
    @Override
    public boolean isTransparent() {
        return blurEnabled;
    }

    /** Clean dialogs are bottom panels: not fullscreen, not floating, left-aligned text. */
    @Override
    public boolean isFullscreenMode() {
        return false;
    }

    @Override
    public boolean isFloating() {
        return false;
    }

    @Override
    public int getSizeMode() {
        return 0;
    }

    @Override
    public boolean isCentered() {
        return false;
    }

    /** Nothing beyond DialogUtil's defaults; the background comes from app.clean.dialog.DialogFactory. */
    @Override
    public void configure(Context context, DialogHelper.DialogBuilder builder) {
    }
}
