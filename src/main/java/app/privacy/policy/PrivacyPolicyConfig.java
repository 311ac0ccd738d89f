/*
 * Holds the settings that PrivacyPolicyBottomView reads when it is built, with setters that can be
 * chained.
 */
package app.privacy.policy;

import android.graphics.Color;
import android.view.ViewGroup;

public class PrivacyPolicyConfig {

    private boolean darkMode = false;
    /**
     * Null means the activity's android.R.id.content view is used as the parent.
     */
    private ViewGroup container;
    /**
     * Null leaves the buttons only hiding the bar and the policy link doing nothing.
     */
    private PrivacyPolicyCallback callback;

    /**
     * Used both for the agree button background and for the policy link colour.
     */
    private int themeColor = Color.BLUE;
    private int maskColor = 0x66000000;
    private int textColor = 0xffffffff;

    public ViewGroup getContainer() {
        return container;
    }

    public PrivacyPolicyCallback getCallback() {
        return callback;
    }

    public int getThemeColor() {
        return themeColor;
    }

    public boolean isDarkMode() {
        return darkMode;
    }

    public PrivacyPolicyConfig setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        return this;
    }

    public PrivacyPolicyConfig setContainer(ViewGroup container) {
        this.container = container;
        return this;
    }

    public PrivacyPolicyConfig setCallback(PrivacyPolicyCallback callback) {
        this.callback = callback;
        return this;
    }

    public PrivacyPolicyConfig setThemeColor(int themeColor) {
        this.themeColor = themeColor;
        return this;
    }
}
