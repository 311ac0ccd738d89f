/*
 * Reads and writes the photo editor's settings in one private preferences file through a single
 * lazily created instance. Each getter falls back to a built-in default while its key has never
 * been written. Each setter saves with apply, which writes to disk in the background.
 */
package helper;

import android.content.Context;
import android.content.SharedPreferences;

import util.AppContext;

/**
 * Preferences of the photo editor (output size and format, collage spacing, one-time tips).
 */
public class SettingsManager {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile SettingsManager instance;
    private final SharedPreferences prefs;

    private SettingsManager() {
        // AppContext must already hold its context when the first getInstance call runs.
        prefs = AppContext.getInstance().getContext().getSharedPreferences("photo_editor", Context.MODE_PRIVATE);
    }

    /**
     * The check without the lock lets most calls skip synchronizing. The second check inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static SettingsManager getInstance() {
        if (instance == null) {
            synchronized (SettingsManager.class) {
                if (instance == null) {
                    instance = new SettingsManager();
                }
            }
        }
        return instance;
    }

    public static SettingsManager get() {
        return getInstance();
    }

    /** Root URL of the material shop server. */
    public String getServerUrl() {
        String url = prefs.getString("server_url", AppContext.getInstance().getContext().getString(com.prisario.browser.R.string.editor_server_url));
        // Ends the URL with exactly one slash so callers can append a relative path: a stored
        // "a/b" becomes "a/b/", and "a/b/" is returned unchanged.
        return url.endsWith("/") ? url : url + "/";
    }

    /** Side of the square multi-fit output, in pixels. */
    public int getSaveSize() {
        return prefs.getInt("save_size", 1080);
    }

    /** Width of a saved collage/editor image, in pixels. */
    public int getOutputWidth() {
        return prefs.getInt("output_width", 1080);
    }

    public int getOutputSize() {
        return getOutputWidth();
    }

    /** 0 keeps the source format, 1 jpg, 2 png. */
    public int getSaveFormat() {
        return prefs.getInt("save_format", 0);
    }

    public int getPadding() {
        return prefs.getInt("padding", 4);
    }

    public void setPadding(int padding) {
        prefs.edit().putInt("padding", padding).apply();
    }

    public int getSpace() {
        return prefs.getInt("space", 4);
    }

    public void setSpace(int space) {
        prefs.edit().putInt("space", space).apply();
    }

    public int getRadius() {
        return prefs.getInt("radius", 0);
    }

    public void setRadius(int radius) {
        prefs.edit().putInt("radius", radius).apply();
    }

    public boolean isShowTip() {
        return prefs.getBoolean("preview_tip", true);
    }

    public boolean isHintEnabled() {
        return isShowTip();
    }

    public void setPreviewTipEnabled(boolean enabled) {
        prefs.edit().putBoolean("preview_tip", enabled).apply();
    }

    public boolean isCountTipEnabled() {
        return prefs.getBoolean("count_tip", true);
    }

    public boolean isShowSelectedCount() {
        return isCountTipEnabled();
    }

    public boolean isShowCutoutHint() {
        return prefs.getBoolean("cutout_hint", true);
    }

    public void setShowCutoutHint(boolean show) {
        prefs.edit().putBoolean("cutout_hint", show).apply();
    }
}
