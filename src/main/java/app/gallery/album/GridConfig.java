package app.gallery.album;

import app.gallery.ui.AppPreferences;

/**
 * Loaded once from preferences on first use. After that, only the setters change it.
 */
public class GridConfig {
    private int mode;
    private static GridConfig instance;

    private int count;

    private GridConfig() {
        // A nonzero auto-column value wins. Otherwise the saved column count is used, capped at 5.
        if (AppPreferences.getInstance().getImageAutoColumn() != 0) {
            count = AppPreferences.getInstance().getImageAutoColumn();
        } else {
            count = Math.min(AppPreferences.getInstance().getColumnsSize(), 5);
        }
        mode = AppPreferences.getInstance().getAlbumViewSize();
    }

    public static GridConfig getInstance() {
        if (instance == null) {
            instance = new GridConfig();
        }
        return instance;
    }

    public int getSpanCount() {
        // Mode 1 maps to 3 spans, and any other mode value is used as the span count directly.
        if (mode == 1) {
            return 3;
        }
        return mode;
    }

    public int getCount() {
        return count;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
