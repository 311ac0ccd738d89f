/*
 * Process-wide settings held as public static fields with initial values. None is final, so any
 * class may read or reassign them. Nothing here stores them, so a reassigned value holds only
 * while the class stays loaded.
 */
package app.gallery.ui;

/**
 * 应用标志位和常量集合
 */
public class AppFlags {

    /**
     * Codes are unique only within their own group: viewModeGrid, sortByName and playMode all
     * equal 1, so a value means nothing without knowing which field it came from.
     */
    public static int viewModeGrid = 1;
    public static int viewModeList = 2;

    public static int sortByName = 1;
    public static int sortByDate = 2;

    public static int thumbnailSize = 8;

    public static int timeoutSeconds = 30;
    public static boolean loopEnabled = true;
    public static boolean shuffleEnabled = false;

    public static boolean showHidden = false;
    public static boolean confirmDelete = false;

    public static int gridColumns = 3;
    public static boolean animateEnabled = true;

    public static int playMode = 1;
    public static int repeatMode = 2;
    public static int shuffleMode = 3;

    public static int pendingAction = 0;

    public static boolean keepScreenOn = false;
    public static boolean vibrateEnabled = false;
    public static boolean fullscreen = false;
    public static int retryCount = 0;
    public static int errorCount = 0;

    public static boolean autoPlay = false;
    public static boolean darkTheme = false;
    public static boolean lockOrientation = false;

    /** Image grids list the newest last when set; date groups are then reversed too. */
    public static boolean reverseOrder = false;
    public static boolean dateGroupReversed = false;

    /** Media kinds: 0 images and videos, 1 images only, 3 videos only. */
    public static int defaultDataType = 0;
    public static int mainDisplayType = 0;
    public static int photoDisplayType = 1;
}
