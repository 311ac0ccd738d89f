package app.dialogstyle;

import android.content.Context;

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
}
