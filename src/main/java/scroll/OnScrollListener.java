package scroll;

/**
 * Told how far the gallery header has scrolled, as the padding it frees for the pages.
 */
public interface OnScrollListener {
    void onScrolled(float progress);
}
