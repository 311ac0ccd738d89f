/*
 * Holds one placement's counts, flags and banner value exactly as passed to the constructor. Every
 * field is final and only getters are exposed, so an item never changes after it is built.
 */
package appwall;

/**
 * Ad frequency settings of one placement.
 */
public class AppWallItem {
    private final String placement;
    private final int mainCount;
    private final int extraCount;
    private final int flags;
    /**
     * Kept as the given text and not parsed into a boolean here.
     */
    private final String bannerEnabled;

    public AppWallItem(String placement, int mainCount, int extraCount, int flags, String bannerEnabled) {
        this.placement = placement;
        this.mainCount = mainCount;
        this.extraCount = extraCount;
        this.flags = flags;
        this.bannerEnabled = bannerEnabled;
    }

    public String getPlacement() {
        return placement;
    }

    public int getMainCount() {
        return mainCount;
    }

    public int getExtraCount() {
        return extraCount;
    }

    public int getFlags() {
        return flags;
    }

    public String getBannerEnabled() {
        return bannerEnabled;
    }
}
