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
}
