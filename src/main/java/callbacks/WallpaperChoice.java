package callbacks;

/**
 * The targets offered by DetailDialog.showWallpaperChoice.
 */
public interface WallpaperChoice {
    /** Hand the image to another app to set it. */
    void onEdit();

    void onSetHome();

    void onSetLock();

    void onSetBoth();
}
