package browser.webview;

import util.AppContext;
import util.ToastUtils;

import app.data2.MarkerThree;

import org.greenrobot.eventbus.EventBus;

/**
 * Process-wide night mode flag, kept in memory only. Every change posts a MarkerThree event.
 */
public class AppSettings {
    private int dayTheme = InsertResult.nightModeOn;
    private boolean nightMode = false;
    private int nightTheme = InsertResult.nightModeOff;
    private static volatile AppSettings instance;

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings();
                }
            }
        }
        return instance;
    }

    private boolean openInBackground;

    /** Whether links opened from the long-press menu open in a background tab. */
    public boolean isOpenInBackground() {
        return openInBackground;
    }

    public void setOpenInBackground(boolean openInBackground) {
        this.openInBackground = openInBackground;
    }

    public boolean isNightMode() {
        return this.nightMode;
    }

    public void setNightMode(boolean nightMode) {
        if (this.nightMode != nightMode) {
            this.nightMode = nightMode;
            // The toast uses dayTheme when switching on and nightTheme when switching off.
            ToastUtils.show(AppContext.getInstance().getContext(), this.nightMode ? this.dayTheme : this.nightTheme);
            EventBus.getDefault().post(new MarkerThree());
        }
    }

    /**
     * Turns night mode off with the same event but no toast. Does nothing when it is already off.
     */
    public void disableNightMode() {
        if (this.nightMode) {
            this.nightMode = false;
            EventBus.getDefault().post(new MarkerThree());
        }
    }

    // The private (incognito, traceless, secret) browsing flag is the night-mode flag above; the
    // callers name it in several ways.

    public boolean isIncognitoMode() {
        return isNightMode();
    }

    public boolean isPrivateBrowsing() {
        return isNightMode();
    }

    public boolean isPrivateMode() {
        return isNightMode();
    }

    public boolean isSecretMode() {
        return isNightMode();
    }

    public boolean isTracelessMode() {
        return isNightMode();
    }

    public void setIncognitoMode(boolean enabled) {
        setNightMode(enabled);
    }

    public void setSecretMode(boolean enabled) {
        setNightMode(enabled);
    }

    public void setPrivateMode(boolean enabled) {
        setNightMode(enabled);
    }

    /** Leaves private browsing without a toast, as on exit. */
    public void reset() {
        disableNightMode();
    }
}
