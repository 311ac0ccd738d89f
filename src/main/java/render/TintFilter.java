package render;

import filter.FilterItem;

/**
 * Colour tint step of an adjust filter group; its strength is a progress (0-100).
 */
public class TintFilter extends FilterItem {
    private int progress = getDefaultProgress();

    public int getDefaultProgress() {
        return 50;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
