package browser.webview;

import util.AppContext;
import util.ToastUtils;

import app.data2.PrivateBrowsingChangedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Process-wide private browsing flag, kept in memory only. Every change posts a PrivateBrowsingChangedEvent event.
 */
public class AppSettings {
    private int enabledToast = InsertResult.nightModeOn;
    private boolean privateBrowsing = false;
    private int disabledToast = InsertResult.nightModeOff;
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

    public boolean isPrivateBrowsingEnabled() {
        return this.privateBrowsing;
    }

    public void setPrivateBrowsingEnabled(boolean privateBrowsing) {
        if (this.privateBrowsing != privateBrowsing) {
            this.privateBrowsing = privateBrowsing;
            // The toast uses enabledToast when switching on and disabledToast when switching off.
            ToastUtils.show(AppContext.getInstance().getContext(), this.privateBrowsing ? this.enabledToast : this.disabledToast);
            EventBus.getDefault().post(new PrivateBrowsingChangedEvent());
        }
    }

    /**
     * Turns private browsing off with the same event but no toast. Does nothing when it is already off.
     */
    public void disablePrivateBrowsing() {
        if (this.privateBrowsing) {
            this.privateBrowsing = false;
            EventBus.getDefault().post(new PrivateBrowsingChangedEvent());
        }
    }

    // The callers name the private browsing flag above in several ways (incognito, traceless,
    // secret).

    public boolean isIncognitoMode() {
        return isPrivateBrowsingEnabled();
    }

    public boolean isPrivateBrowsing() {
        return isPrivateBrowsingEnabled();
    }

    public boolean isPrivateMode() {
        return isPrivateBrowsingEnabled();
    }

    public boolean isSecretMode() {
        return isPrivateBrowsingEnabled();
    }

    public boolean isTracelessMode() {
        return isPrivateBrowsingEnabled();
    }

    public void setIncognitoMode(boolean enabled) {
        setPrivateBrowsingEnabled(enabled);
    }

    public void setSecretMode(boolean enabled) {
        setPrivateBrowsingEnabled(enabled);
    }

    public void setPrivateMode(boolean enabled) {
        setPrivateBrowsingEnabled(enabled);
    }

    /** Leaves private browsing without a toast, as on exit. */
    public void reset() {
        disablePrivateBrowsing();
    }
}
