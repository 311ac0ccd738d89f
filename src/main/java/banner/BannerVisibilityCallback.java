package banner;

/** A screen that shows a bottom bar in place of the banner ad, or the banner in its place. */
public interface BannerVisibilityCallback {
    void setBannerVisibility(int visibility);
}
