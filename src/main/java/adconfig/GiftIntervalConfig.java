/*
 * Mutable holder for a per-placement interval list, a gift dialog interval that defaults to -1 and
 * a click cap that defaults to 3.
 */
package adconfig;

import java.util.ArrayList;
import java.util.List;

import appwall.AppWallItem;

/**
 * Per-placement ad intervals plus the gift dialog interval and the click cap.
 */
public class GiftIntervalConfig {
    private final List<AppWallItem> intervals = new ArrayList<>();
    private int giftDialogIntervalCount = -1;
    private int maxClickCount = 3;

    public List<AppWallItem> getIntervals() {
        // Returns the live list, not a copy; callers fill it by adding entries directly.
        return intervals;
    }

    public int getGiftDialogIntervalCount() {
        return giftDialogIntervalCount;
    }

    public void setGiftDialogIntervalCount(int giftDialogIntervalCount) {
        this.giftDialogIntervalCount = giftDialogIntervalCount;
    }

    public int getMaxClickCount() {
        return maxClickCount;
    }

    public void setMaxClickCount(int maxClickCount) {
        this.maxClickCount = maxClickCount;
    }
}
