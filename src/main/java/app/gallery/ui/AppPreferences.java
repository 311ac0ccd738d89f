/*
 * Holds the gallery and vault settings in one private SharedPreferences file, reached through a
 * process-wide singleton. Each getter reads its key with a fixed default for when nothing was
 * stored, and each setter writes through apply(), so the in-memory value changes at once while the
 * disk write follows in the background. Several methods are aliases that share one key, so writing
 * under one name changes what every alias returns. The file handle is fetched on first use, so the
 * application in AppContext has to be set by then.
 */
package app.gallery.ui;

import android.content.Context;
import android.content.SharedPreferences;

import util.AppContext;

/**
 * Gallery and vault settings, kept in one SharedPreferences file. Getters and setters that
 * callers use under two names read and write the same key.
 */
public class AppPreferences {

    /**
     * Name of the preferences file; changing it leaves every stored setting behind in the old
     * file.
     */
    private static final String PREFS_NAME = "gallery_preferences";
    /**
     * volatile, so a thread that sees a non-null instance also sees it fully built under the
     * double-checked locking below.
     */
    private static volatile AppPreferences instance;

    /**
     * Fetched lazily by prefs(); null until the first read or write.
     */
    private SharedPreferences sharedPreferences;

    private AppPreferences() {
    }

    /**
     * Double-checked locking: the unlocked check skips the lock once the instance exists, and the
     * second check inside the lock keeps two racing threads from each building an instance.
     */
    public static AppPreferences getInstance() {
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    instance = new AppPreferences();
                }
            }
        }
        return instance;
    }

    /**
     * Opens the file in private mode on the first call and keeps the handle; Android returns the
     * same SharedPreferences object for the same name, so even two opens in a race share one
     * store.
     */
    private SharedPreferences prefs() {
        if (sharedPreferences == null) {
            sharedPreferences = AppContext.getInstance().getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * Reads the current value (default true) and stores its opposite, so on a fresh install the
     * first toggle stores false.
     */
    public void togglePrivacyGridSortReverse() {
        prefs().edit().putBoolean("private_grid_sort_reverse", !isPrivacyGridSortReverse()).apply();
    }

    /**
     * Same read-then-invert as the grid toggle, but this flag defaults to false, so the first
     * toggle stores true.
     */
    public void togglePrivateFolderSortReverse() {
        prefs().edit().putBoolean("private_folder_sort_reverse", !isPrivateFolderSortReverse()).apply();
    }

    /**
     * Stored under address_sort_type; 0 when never set.
     */
    public int getAddressSortType() {
        return prefs().getInt("address_sort_type", 0);
    }

    public void setAddressSortType(int value) {
        prefs().edit().putInt("address_sort_type", value).apply();
    }

    /**
     * getAlbumImageSortType, getImageSortType and getImageGroupType are three names for the
     * album_image_sort_type key, so setAlbumImageSortType changes all three.
     */
    public int getAlbumImageSortType() {
        return prefs().getInt("album_image_sort_type", 0);
    }

    public int getImageSortType() {
        return prefs().getInt("album_image_sort_type", 0);
    }

    public int getImageGroupType() {
        return prefs().getInt("album_image_sort_type", 0);
    }

    public void setAlbumImageSortType(int value) {
        prefs().edit().putInt("album_image_sort_type", value).apply();
    }

    /**
     * Defaults to true, so an album's images start in reversed order; isImageSortDesc reads the
     * same key.
     */
    public boolean isAlbumImageSortReverse() {
        return prefs().getBoolean("album_image_sort_reverse", true);
    }

    public boolean isImageSortDesc() {
        return prefs().getBoolean("album_image_sort_reverse", true);
    }

    public void setAlbumImageSortReverse(boolean value) {
        prefs().edit().putBoolean("album_image_sort_reverse", value).apply();
    }

    /**
     * Timeline grouping of an album's images is on until set otherwise.
     */
    public boolean isAlbumImageTimeline() {
        return prefs().getBoolean("album_image_timeline", true);
    }

    public void setAlbumImageTimeline(boolean value) {
        prefs().edit().putBoolean("album_image_timeline", value).apply();
    }

    /** True when the album picker lists albums as rows instead of a grid. */
    public boolean getAlbumPageMode() {
        return prefs().getBoolean("album_page_mode", false);
    }

    /**
     * getAlbumSortType, getAlbumSortMode and getAlbumListSortType all read album_sort_type, which
     * only setAlbumSortType writes.
     */
    public int getAlbumSortType() {
        return prefs().getInt("album_sort_type", 0);
    }

    public int getAlbumSortMode() {
        return prefs().getInt("album_sort_type", 0);
    }

    public int getAlbumListSortType() {
        return prefs().getInt("album_sort_type", 0);
    }

    public void setAlbumSortType(int value) {
        prefs().edit().putInt("album_sort_type", value).apply();
    }

    /**
     * isMainAlbumSortReverse and isAlbumSortDesc share main_album_sort_reverse, default false.
     */
    public boolean isMainAlbumSortReverse() {
        return prefs().getBoolean("main_album_sort_reverse", false);
    }

    public boolean isAlbumSortDesc() {
        return prefs().getBoolean("main_album_sort_reverse", false);
    }

    public void setMainAlbumSortReverse(boolean value) {
        prefs().edit().putBoolean("main_album_sort_reverse", value).apply();
    }

    /**
     * Sort settings for other albums live under their own keys, apart from the main album keys.
     */
    public int getOtherAlbumSortType() {
        return prefs().getInt("other_album_sort_type", 0);
    }

    public void setOtherAlbumSortType(int value) {
        prefs().edit().putInt("other_album_sort_type", value).apply();
    }

    /**
     * isOtherAlbumSortReverse and isOtherAlbumSortDesc read the same key.
     */
    public boolean isOtherAlbumSortReverse() {
        return prefs().getBoolean("other_album_sort_reverse", false);
    }

    public boolean isOtherAlbumSortDesc() {
        return prefs().getBoolean("other_album_sort_reverse", false);
    }

    public void setOtherAlbumSortReverse(boolean value) {
        prefs().edit().putBoolean("other_album_sort_reverse", value).apply();
    }

    public int getAlbumListDivide() {
        return prefs().getInt("album_list_divide", 0);
    }

    public void setAlbumListDivide(int value) {
        prefs().edit().putInt("album_list_divide", value).apply();
    }

    /**
     * Defaults to 3 when never set; the setter stores the value as given, with no range check.
     */
    public int getAlbumViewSize() {
        return prefs().getInt("album_view_size", 3);
    }

    public void setAlbumViewSize(int value) {
        prefs().edit().putInt("album_view_size", value).apply();
    }

    /**
     * Column count, 3 by default; stored as given, so a 0 or negative value comes back as written.
     */
    public int getColumnsSize() {
        return prefs().getInt("columns_size", 3);
    }

    public void setColumnsSize(int value) {
        prefs().edit().putInt("columns_size", value).apply();
    }

    public int getImageAutoColumn() {
        return prefs().getInt("image_auto_column", 0);
    }

    public void setImageAutoColumn(int value) {
        prefs().edit().putInt("image_auto_column", value).apply();
    }

    /**
     * Kept as a string although the setter takes an int; the getter returns the text, "8" by
     * default, so callers parse it themselves.
     */
    public String getAutoSlideTime() {
        return prefs().getString("auto_slide_time", "8");
    }

    /**
     * String.valueOf(12) stores "12", which getAutoSlideTime then returns as is.
     */
    public void setAutoSlideTime(int value) {
        prefs().edit().putString("auto_slide_time", String.valueOf(value)).apply();
    }

    /**
     * Same string storage as the auto slide time, with "3" as the default.
     */
    public String getSlideTime() {
        return prefs().getString("slide_time", "3");
    }

    public void setSlideTime(int value) {
        prefs().edit().putString("slide_time", String.valueOf(value)).apply();
    }

    /**
     * No method of this class writes close_tip; until the key exists this returns 0.
     */
    public int getCloseTip() {
        return prefs().getInt("close_tip", 0);
    }

    /**
     * Returns "" when nothing is stored; storing null through setCommaList removes the key, which
     * also yields "".
     */
    public String getCommaList() {
        return prefs().getString("comma_list", "");
    }

    public void setCommaList(String value) {
        prefs().edit().putString("comma_list", value).apply();
    }

    public int getDateViewType() {
        return prefs().getInt("date_view_type", 0);
    }

    public void setDateViewType(int value) {
        prefs().edit().putInt("date_view_type", value).apply();
    }

    /**
     * Goes through getSlideAnimType, so display order and slide animation are one stored value.
     */
    public int getDisplayOrder() {
        return getSlideAnimType();
    }

    /**
     * getPrivateFolderSortType and getHideAlbumSortType share private_folder_sort_type.
     */
    public int getPrivateFolderSortType() {
        return prefs().getInt("private_folder_sort_type", 0);
    }

    public int getHideAlbumSortType() {
        return prefs().getInt("private_folder_sort_type", 0);
    }

    public void setPrivateFolderSortType(int value) {
        prefs().edit().putInt("private_folder_sort_type", value).apply();
    }

    /**
     * Default false; togglePrivateFolderSortReverse is the only method here that writes it, and
     * isHideAlbumSortDesc reads the same key.
     */
    public boolean isPrivateFolderSortReverse() {
        return prefs().getBoolean("private_folder_sort_reverse", false);
    }

    public boolean isHideAlbumSortDesc() {
        return prefs().getBoolean("private_folder_sort_reverse", false);
    }

    public int getPrivateGridSortType() {
        return prefs().getInt("private_grid_sort_type", 0);
    }

    public void setPrivateGridSortType(int value) {
        prefs().edit().putInt("private_grid_sort_type", value).apply();
    }

    /**
     * Default true; togglePrivacyGridSortReverse is the only method here that changes it.
     */
    public boolean isPrivacyGridSortReverse() {
        return prefs().getBoolean("private_grid_sort_reverse", true);
    }

    public int getPrivacySortType() {
        return prefs().getInt("privacy_sort_type", 0);
    }

    public void setPrivacySortType(int value) {
        prefs().edit().putInt("privacy_sort_type", value).apply();
    }

    /**
     * Defaults to 2 when never set.
     */
    public int getPrivacyViewAs() {
        return prefs().getInt("privacy_view_as", 2);
    }

    public void setPrivacyViewAs(int value) {
        prefs().edit().putInt("privacy_view_as", value).apply();
    }

    /**
     * 0 when never set.
     */
    public int getLastTabIndex() {
        return prefs().getInt("last_tab_index", 0);
    }

    public void setLastTabIndex(int value) {
        prefs().edit().putInt("last_tab_index", value).apply();
    }

    public int getLockStyle() {
        return prefs().getInt("lock_style", 0);
    }

    public void setLockStyle(int value) {
        prefs().edit().putInt("lock_style", value).apply();
    }

    /**
     * 0 when never set.
     */
    public long getPrivacyLockTime() {
        return prefs().getLong("privacy_lock_time", 0L);
    }

    public void setPrivacyLockTime(long value) {
        prefs().edit().putLong("privacy_lock_time", value).apply();
    }

    /**
     * Returns null when no number password was stored, so callers can tell that none is set;
     * passing null to the setter removes the key.
     */
    public String getSafeNumberPassword() {
        return prefs().getString("safe_number_password", null);
    }

    public void setSafeNumberPassword(String value) {
        prefs().edit().putString("safe_number_password", value).apply();
    }

    /**
     * Null when unset, like the number password.
     */
    public String getSafePassword() {
        return prefs().getString("safe_password", null);
    }

    public void setSafePassword(String value) {
        prefs().edit().putString("safe_password", value).apply();
    }

    /**
     * Null when unset, like the passwords.
     */
    public String getSecurityAnswer() {
        return prefs().getString("security_answer", null);
    }

    public void setSecurityAnswer(String value) {
        prefs().edit().putString("security_answer", value).apply();
    }

    /**
     * Null when unset; the question and the answer are separate keys, each written on its own.
     */
    public String getSecurityQuestion() {
        return prefs().getString("security_question", null);
    }

    public void setSecurityQuestion(String value) {
        prefs().edit().putString("security_question", value).apply();
    }

    public int getSlideAnimType() {
        return prefs().getInt("slide_anim_type", 0);
    }

    public void setSlideAnimType(int value) {
        prefs().edit().putInt("slide_anim_type", value).apply();
    }

    public int getSlideMode() {
        return prefs().getInt("slide_mode", 0);
    }

    public void setSlideMode(int value) {
        prefs().edit().putInt("slide_mode", value).apply();
    }

    /**
     * No setter in this class; 0 until the key is stored.
     */
    public int getThemeMode() {
        return prefs().getInt("theme_mode", 0);
    }

    public boolean isDayNight() {
        return prefs().getBoolean("day_night", false);
    }

    public void setDayNight(boolean value) {
        prefs().edit().putBoolean("day_night", value).apply();
    }

    /**
     * Days kept in the trash, 30 by default; setTrashTime and setTrashDays both write trash_days.
     */
    public int getTrashTime() {
        return prefs().getInt("trash_days", 30);
    }

    public void setTrashTime(int value) {
        prefs().edit().putInt("trash_days", value).apply();
    }

    public void setTrashDays(int value) {
        prefs().edit().putInt("trash_days", value).apply();
    }

    public boolean isHideTrash() {
        return prefs().getBoolean("hide_trash", false);
    }

    public void setHideTrash(boolean value) {
        prefs().edit().putBoolean("hide_trash", value).apply();
    }

    public void setVibrateEnabled(boolean value) {
        prefs().edit().putBoolean("hide_trash", value).apply();
    }

    public boolean isHidePic() {
        return prefs().getBoolean("auto_play", false);
    }

    public void setAutoPlay(boolean value) {
        prefs().edit().putBoolean("auto_play", value).apply();
    }

    public boolean isHideVideo() {
        return prefs().getBoolean("confirm_delete", false);
    }

    public void setConfirmDelete(boolean value) {
        prefs().edit().putBoolean("confirm_delete", value).apply();
    }

    public boolean isShowSdLogo() {
        return prefs().getBoolean("animate_enabled", true);
    }

    public void setAnimateEnabled(boolean value) {
        prefs().edit().putBoolean("animate_enabled", value).apply();
    }

    public boolean isAutoPlayGif() {
        return prefs().getBoolean("lock_orientation", false);
    }

    public void setLockOrientation(boolean value) {
        prefs().edit().putBoolean("lock_orientation", value).apply();
    }

    /**
     * Looping defaults to on.
     */
    public boolean isLoopEnabled() {
        return prefs().getBoolean("loop_enabled", true);
    }

    public void setLoopEnabled(boolean value) {
        prefs().edit().putBoolean("loop_enabled", value).apply();
    }

    /**
     * auto_play_slide is also read by isShowMaterialOptions and written by setShowMaterialOptions.
     */
    public boolean isAutoPlaySlide() {
        return prefs().getBoolean("auto_play_slide", false);
    }

    /**
     * Default true; no setter in this class.
     */
    public boolean isAutoPlayVideo() {
        return prefs().getBoolean("auto_play_video", true);
    }

    public boolean isBottomToTopSlide() {
        return prefs().getBoolean("bottom_to_top_slide", false);
    }

    public void setBottomToTopSlide(boolean value) {
        prefs().edit().putBoolean("bottom_to_top_slide", value).apply();
    }

    /**
     * Default true when never set.
     */
    public boolean isBrowseOptionEnabled() {
        return prefs().getBoolean("browse_option", true);
    }

    public void setBrowseOptionEnabled(boolean value) {
        prefs().edit().putBoolean("browse_option", value).apply();
    }

    public boolean isDisplayFileName() {
        return prefs().getBoolean("display_file_name", false);
    }

    public void setDisplayFileName(boolean value) {
        prefs().edit().putBoolean("display_file_name", value).apply();
    }

    public boolean isEnableFingerprint() {
        return prefs().getBoolean("enable_fingerprint", false);
    }

    public void setEnableFingerprint(boolean value) {
        prefs().edit().putBoolean("enable_fingerprint", value).apply();
    }

    public boolean isEnglishSort() {
        return prefs().getBoolean("english_sort", false);
    }

    /**
     * True until setFirstSetSecurity(false) is stored, so a fresh install counts as not yet set
     * up.
     */
    public boolean isFirstSetSecurity() {
        return prefs().getBoolean("first_set_security", true);
    }

    public void setFirstSetSecurity(boolean value) {
        prefs().edit().putBoolean("first_set_security", value).apply();
    }

    public boolean isHideDate() {
        return prefs().getBoolean("hide_date", false);
    }

    public void setHideDate(boolean value) {
        prefs().edit().putBoolean("hide_date", value).apply();
    }

    public boolean isHideLocation() {
        return prefs().getBoolean("hide_location", false);
    }

    public void setHideLocation(boolean value) {
        prefs().edit().putBoolean("hide_location", value).apply();
    }

    public boolean isLocaleOptionEnabled() {
        return prefs().getBoolean("locale_option", true);
    }

    public void setLocaleOptionEnabled(boolean value) {
        prefs().edit().putBoolean("locale_option", value).apply();
    }

    /**
     * Default true when never set.
     */
    public boolean isLockImmediately() {
        return prefs().getBoolean("lock_immediately", true);
    }

    public void setLockImmediately(boolean value) {
        prefs().edit().putBoolean("lock_immediately", value).apply();
    }

    public boolean isLockWhenLeaveFolder() {
        return prefs().getBoolean("lock_when_leave_folder", false);
    }

    public void setLockWhenLeaveFolder(boolean value) {
        prefs().edit().putBoolean("lock_when_leave_folder", value).apply();
    }

    public boolean isMiuiShortcutPermission() {
        return prefs().getBoolean("miui_shortcut_permission", true);
    }

    public void setMiuiShortcutPermission(boolean value) {
        prefs().edit().putBoolean("miui_shortcut_permission", value).apply();
    }

    /**
     * Read-only here with default true, as are isShowLocationAlbum, isShowPicAddr and
     * isShowPicTime.
     */
    public boolean isPicturesSystemAlbum() {
        return prefs().getBoolean("pictures_system_album", true);
    }

    public boolean isPreviewMaxBrightness() {
        return prefs().getBoolean("preview_max_brightness", false);
    }

    public boolean isPrivacyFolderEnabled() {
        return prefs().getBoolean("privacy_folder", true);
    }

    public void setPrivacyFolderEnabled(boolean value) {
        prefs().edit().putBoolean("privacy_folder", value).apply();
    }

    public boolean isPrivacyModeEnabled() {
        return prefs().getBoolean("privacy_mode", false);
    }

    public void setPrivacyModeEnabled(boolean value) {
        prefs().edit().putBoolean("privacy_mode", value).apply();
    }

    public boolean isPrivateCategoryEnabled() {
        return prefs().getBoolean("private_category", true);
    }

    public void setPrivateCategoryEnabled(boolean value) {
        prefs().edit().putBoolean("private_category", value).apply();
    }

    public boolean isShowLocationAlbum() {
        return prefs().getBoolean("show_location_album", true);
    }

    /**
     * Reads auto_play_slide through isAutoPlaySlide; the setter below writes the same key, so both
     * names are one setting.
     */
    public boolean isShowMaterialOptions() {
        return isAutoPlaySlide();
    }

    public void setShowMaterialOptions(boolean value) {
        prefs().edit().putBoolean("auto_play_slide", value).apply();
    }

    public boolean isShowPicAddr() {
        return prefs().getBoolean("show_pic_addr", true);
    }

    public boolean isShowPicTime() {
        return prefs().getBoolean("show_pic_time", true);
    }

    public boolean isSlideExcludeGif() {
        return prefs().getBoolean("slide_exclude_gif", false);
    }

    public boolean isSlideExcludeVideo() {
        return prefs().getBoolean("slide_exclude_video", false);
    }

    /**
     * Default true when never set.
     */
    public boolean isSortByDate() {
        return prefs().getBoolean("sort_by_date", true);
    }

    public void setSortByDate(boolean value) {
        prefs().edit().putBoolean("sort_by_date", value).apply();
    }

    public boolean isVideoAlbumShowType() {
        return prefs().getBoolean("video_album_show_type", false);
    }

    public void setVideoAlbumShowType(boolean value) {
        prefs().edit().putBoolean("video_album_show_type", value).apply();
    }

    public boolean isViewAsList() {
        return prefs().getBoolean("view_as_list", false);
    }

    public void setViewAsList(boolean value) {
        prefs().edit().putBoolean("view_as_list", value).apply();
    }

    /**
     * False until setReplaceCollagePathVersion stores true.
     */
    public boolean isReplaceCollagePathVersion() {
        return prefs().getBoolean("replace_collage_path_version", false);
    }

    public void setReplaceCollagePathVersion(boolean value) {
        prefs().edit().putBoolean("replace_collage_path_version", value).apply();
    }
}
