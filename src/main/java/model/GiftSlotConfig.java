package model;

/**
 * Display counters of one gift slot: where the rotation starts, how often it was shown and how
 * often it may be shown.
 */
public class GiftSlotConfig {
    private int startIndex;
    private int showCount;
    private int showLimit;

    public GiftSlotConfig(String slotName) {
        this.startIndex = getDefaultStartIndex(slotName);
        this.showCount = getDefaultShowCount(slotName);
        this.showLimit = getDefaultShowLimit(slotName);
    }

    public static int getDefaultStartIndex(String slotName) {
        return 0;
    }

    public static int getDefaultShowCount(String slotName) {
        return 0;
    }

    public static int getDefaultShowLimit(String slotName) {
        return 1;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public int getShowLimit() {
        return showLimit;
    }

    public void setShowLimit(int showLimit) {
        this.showLimit = showLimit;
    }
}
