/*
 * Lazily created singleton holding two grid settings, read once from AppPreferences when it is
 * first built. count is the column count of the image and video grids; mode is the value album
 * grids derive their span from. Setters change only this in-memory copy, and the many getters are
 * aliases over the two values.
 */
package app.gallery.album;

import app.gallery.ui.AppPreferences;

public class GridConfig {
    private int mode;
    private static GridConfig instance;

    private int count;

    /**
     * A nonzero auto-column preference wins; otherwise the stored column size is used, capped at 5
     * (a stored 7 gives 5, a stored 4 gives 4).
     */
    private GridConfig() {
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

    /**
     * Mode 1 maps to a span of 3; any other mode value is used as the span itself, so mode 4 gives
     * 4 columns.
     */
    public int getSpanCount() {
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

    // Columns of the image and video grids, under the names the pages use.
    public int getColumnCount() {
        return count;
    }

    public int getColumns() {
        return count;
    }

    public int getImageColumns() {
        return count;
    }

    public int getImageColumnCount() {
        return count;
    }

    public int getGridColumns() {
        return count;
    }

    public int getListColumns() {
        return count;
    }

    public int getVideoColumns() {
        return count;
    }

    // Columns of the album grids.
    public int getAlbumColumns() {
        return getSpanCount();
    }

    public int getAlbumColumnCount() {
        return getSpanCount();
    }

    public int getGroupColumns() {
        return getSpanCount();
    }

    public void setColumns(int count) {
        setCount(count);
    }

    public void setItemSize(int mode) {
        setMode(mode);
    }
}
