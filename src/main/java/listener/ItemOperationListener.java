package listener;

/**
 * The gallery or vault screen as its pages see it: the pages report loads, counts and select
 * mode, and the screen updates its bars and menus. The screens implement these under several
 * names; each falls through to the next, so overriding one of a row is enough.
 */
public interface ItemOperationListener {

    /** Number of media items the screen shows (0 disables details and "add" actions). */
    default int getItemCount() {
        return getDisplayMode();
    }

    default int getDisplayMode() {
        return getImageCount();
    }

    default int getImageCount() {
        return 0;
    }

    default void onImageCountChanged(int count) {
        setTotalCount(count);
    }

    default void setTotalCount(int count) {
        setDisplayMode(count);
    }

    default void setDisplayMode(int displayMode) {
    }

    default void setSelectMode(boolean selectMode) {
        onSelectModeChange(selectMode);
    }

    /**
     * A page entered or left selection mode: the screen shows the page's select bar (GalleryActivity under the
     * name setPreviewShown, the vault under onPrivacyModeChanged).
     */
    default void onSelectModeChange(boolean selectMode) {
        setPreviewShown(selectMode);
        onPrivacyModeChanged(selectMode);
        updateBottomBarVisibility();
    }

    default void onItemsChanged() {
        onDataChanged();
    }

    default void onDataChanged() {
        onDataLoaded();
    }

    default void onDataLoaded() {
        updateBottomBarVisibility();
    }

    default void updateBottomBarVisibility() {
        updateBottomVisibility();
    }

    default void updateBottomVisibility() {
    }

    /** The vault was unlocked: show its content. */
    default void onUnlock() {
        showContent();
    }

    default void showContent() {
    }

    default void setPreviewShown(boolean shown) {
    }

    default void markRefreshPending() {
    }

    default void onRefresh() {
    }

    default void onPrivacyModeChanged(boolean enabled) {
    }

    default void onPageSelected(int position) {
    }

    default void onReset() {
    }

    /** Reload what the screen shows. */
    default void loadData() {
    }
}
