/*
 * Holds the app's user settings in one private SharedPreferences file. Typed getters return a
 * fixed default when a key is absent, and setters write with apply(). A single lazily created
 * instance is reached through getInstance(). Its constructor opens the file, copies the legacy
 * password and lock style onto their current keys, then deletes the legacy keys, in that order so
 * the values survive. The subtitle panel's methods near the end are aliases over the same
 * subtitle_* keys as the primary accessors.
 */
package app.music.util;

import android.content.Context;
import android.content.SharedPreferences;

import util.AppContext;

public class SettingsManager {

    // Shared Preferences
    private SharedPreferences prefs;

    /**
     * Null when unset; the constructor's migration may fill it from the legacy
     * key_safe_password_num value.
     */
    public String getHidePassword() {
        return prefs.getString("key_hide_password", null);
    }

    public void setHidePassword(String password) {
        // apply() changes the in-memory value at once and writes to disk later; passing null
        // removes the key, so the getter returns null again.
        prefs.edit().putString("key_hide_password", password).apply();
    }

    public String getSecurityAnswer() {
        return prefs.getString("key_security_answer", null);
    }

    // Instance
    private static volatile SettingsManager instance;

    /**
     * The constructor is public, so calling it directly builds a separate instance that repeats
     * the migration check; getInstance() is the shared entry point.
     */
    public SettingsManager() {
        prefs = AppContext.get().getContext().getSharedPreferences("videoplayer_preference", Context.MODE_PRIVATE);
        // Copy values of legacy keys to their current keys, then drop the legacy keys
        migrateLegacyLock();
        // Removal must follow migration, or the legacy values would be gone before being copied;
        // since apply() updates memory at once, the copies just made are already visible.
        removeLegacyKeys();
    }

    /**
     * Double-checked locking: the unlocked null test skips the lock once an instance exists, and
     * volatile on instance makes the fully constructed object visible to other threads.
     */
    public static SettingsManager getInstance() {
        if (instance == null) {
            synchronized (SettingsManager.class) {
                if (instance == null) {
                    instance = new SettingsManager();
                }
            }
        }
        return instance;
    }

    /**
     * key_video_sort is removed without its value being carried over; the other two are copied by
     * migrateLegacyLock first.
     */
    private static final String[] legacyKeys = new String[]{
            "key_safe_password_num",
            "key_lock_style_value",
            "key_video_sort"
    };

    private void removeLegacyKeys() {
        SharedPreferences.Editor editor = prefs.edit();
        boolean changed = false;
        for (String key : legacyKeys) {
            if (prefs.contains(key)) {
                editor.remove(key);
                changed = true;
            }
        }
        // The edit is applied only when some legacy key was present, so an already migrated file
        // is not rewritten on each construction.
        if (changed) {
            editor.apply();
        }
    }

    public String getSecurityQuestion() {
        return prefs.getString("key_security_question", null);
    }

    /**
     * key_safe_password is separate from both the legacy key and key_hide_password; migration
     * never touches it.
     */
    public String getSafePassword() {
        return prefs.getString("key_safe_password", null);
    }

    public void setSafePassword(String pattern) {
        prefs.edit().putString("key_safe_password", pattern).apply();
    }

    /**
     * Reads the legacy key; once the constructor has removed it, this returns null unless
     * something writes that key again.
     */
    public String getSafePasswordNum() {
        return prefs.getString("key_safe_password_num", null);
    }

    /**
     * Migrate legacy lock keys to the current ones.
     * Legacy key_safe_password_num -> key_hide_password
     * Legacy key_lock_style_value -> key_lock_sytle
     */
    private void migrateLegacyLock() {
        // Only migrate if the legacy key exists and holds a value
        if (prefs.contains("key_safe_password_num") && getSafePasswordNum() != null) {
            // Any value already under key_hide_password is overwritten by the legacy one.
            String legacyPin = getSafePasswordNum();
            setHidePassword(legacyPin);
        }
        if (prefs.contains("key_lock_style_value")) {
            // The contains check keeps the default of 1 from being written when no
            // legacy style exists.
            int style = prefs.getInt("key_lock_style_value", 1);
            setLockStyle(style);
        }
    }

    public int getLockStyle() {
        // The key is spelled key_lock_sytle as stored; changing the spelling would orphan styles
        // already saved under it. Default 1 when unset.
        return prefs.getInt("key_lock_sytle",1);
    }

    public void setLockStyle(int style) {
        prefs.edit().putInt("key_lock_sytle",style).apply();
    }

    public boolean isNightMode() {
        return prefs.getBoolean("playing_night_mode", false);
    }

    public long getDecoderPriority() {
        // Stored as a long, default 1.
        return prefs.getLong("key_decoder_priority", 1L);
    }

    public int getScreenOrientation() {
        return prefs.getInt("setting_screen_orientation", 0);
    }

    public void setScreenOrientation(int orientation) {
        prefs.edit().putInt("setting_screen_orientation",orientation).apply();
    }

    public int getAspectRatio() {
        // aspectRatioKey() and the literal in setAspectRatio name the same key, so both must
        // change together.
        return prefs.getInt(aspectRatioKey(), 0);
    }

    private String aspectRatioKey() {
        return "video_aspect_ratio";
    }

    public boolean isAskAutoPlay() { return prefs.getBoolean("key_ask_auto_play", true); }

    public void setAskAutoPlay(boolean askAutoPlay) { prefs.edit().putBoolean("key_ask_auto_play", askAutoPlay).apply(); }

    public void setAspectRatio(int aspectRatio) {
        prefs.edit().putInt("video_aspect_ratio", aspectRatio).apply();
    }

    public boolean isRememberBrightness() {
        // Defaults to true; the saved level itself lives under playBrightnessKey(), shared by its
        // getter and setter.
        return prefs.getBoolean(rememberBrightnessKey(), true);
    }

    private String rememberBrightnessKey(){return "video_setting_remember_brightness";}

    public float getPlayBrightness() {
        // -1 when no brightness has been saved.
        return prefs.getFloat(playBrightnessKey(), -1f);
    }
    private String playBrightnessKey(){return "preference_play_brightness";}

    public void setPlayBrightness(float playBrightness) {
        prefs.edit().putFloat(playBrightnessKey(), playBrightness).apply();
    }

    public boolean isRememberAspectRatio() {
        return prefs.getBoolean(rememberAspectRatioKey(), false);
    }


    public boolean isDoubleTap() {
        return prefs.getBoolean(doubleTapKey(), true);
    }

    /**
     * Shares sortReverseKey() with isSortReverse; the folder order uses its own keys and has no
     * setters here.
     */
    public void setSortReverse(boolean isReverse) {
        prefs.edit().putBoolean(sortReverseKey(),isReverse).apply();
    }

    public boolean isSortReverse() {
        return prefs.getBoolean(sortReverseKey(), false);
    }

    private String doubleTapKey() {
        return "video_setting_double_tap";
    }

    private String rememberAspectRatioKey(){
        return "video_setting_remember_aspect_ratio";
    }

    public void setSortStyle(String orderBy) {
        prefs.edit().putString(sortStyleKey(),orderBy).apply();
    }

    private String sortReverseKey() {return "pref_video_sort_reverse";}
    private String folderSortReverseKey() {return "pref_video_folder_sort_reverse";}
    private String sortStyleKey(){return "pref_video_sort_style";}

    public String getSortStyle() {
        // Defaults are "video_date" for videos and "video_folder_name" for folders, with both
        // reverse flags false.
        return prefs.getString(sortStyleKey(), "video_date");
    }

    public boolean isFolderSortReverse() { return prefs.getBoolean(folderSortReverseKey(), false);}

    public String getFolderSortStyle() {
        return prefs.getString(folderSortStyleKey(), "video_folder_name");
    }

    private String folderSortStyleKey(){return "pref_video_folder_sort_style";}

    public boolean isGestureVolume() {
        return prefs.getBoolean("key_enable_gesture_control_volume", true);
    }

    public boolean isGestureBrightness() {
        return prefs.getBoolean("key_enable_gesture_control_brightness", true);
    }

    public boolean isGestureSeek() {
        return prefs.getBoolean("key_enable_gesture_control_seek", true);
    }

    public int getPlayMode() {
        // Default 2 when unset.
        return prefs.getInt(playModeKey(), 2);
    }
    private String playModeKey(){return "video_list_preference_play_mode";}
    public void setPlayMode(int playMode) {
        prefs.edit().putInt(playModeKey(), playMode).apply();
    }

    public int getVideoSize() {
        // Read by EditTextUtil.getVideoSizeLimit, where 1 to 4 pick a size limit and the default 0
        // gives -1.
        return prefs.getInt("setting_video_size", 0);
    }

    public boolean isPausedOnPhoneCall() {
        return prefs.getBoolean("phone_call", true);
    }
    public int getResumePlayVideo() {
        return prefs.getInt("setting_resume_play_video", 2);
    }

    public boolean isResumeStatusOpen() {
        return prefs.getBoolean("setting_resume_status_open", true);
    }

    public int getFastForwardTime() {
        // The key is spelled fast_forword_time as stored; default 1.
        return prefs.getInt("fast_forword_time", 1);
    }

    public boolean isFollowSleep() {
        return prefs.getBoolean("follow_sleep", false);
    }

    public boolean isFirstTimeVideo() {
        // Starts true and turns false through setFirstTimeVideoDone; no method here sets it back
        // to true.
        return prefs.getBoolean("first_time_video", true);
    }

    public int getBackgroundPlay() {
        return prefs.getInt("setting_background_play", 0);
    }

    /** When true, the video player keeps the screen on while paused too. */
    public boolean isKeepScreenOn() {
        return prefs.getBoolean("key_keep_screen_on", false);
    }

    /** The tip about background play is shown once, the first time it applies. */
    public boolean isBackgroundTipEnabled() {
        return prefs.getBoolean("key_background_play_tip", true);
    }

    public void setBackgroundTipEnabled(boolean enabled) {
        prefs.edit().putBoolean("key_background_play_tip", enabled).apply();
    }

    /** The subtitle style counts as set up once a subtitle colour is stored. */
    public boolean isSubtitleStyleInitialized() {
        // Presence is checked instead of a value because getSubtitleColor's default -1 is itself a
        // valid colour int with all bits set, so it cannot mark "never set".
        return prefs.contains("subtitle_color");
    }

    public boolean isLongPressVibrate() {
        return prefs.getBoolean("key_long_press_vibrate", true);
    }

    public boolean isLongPressSpeed() {
        return prefs.getBoolean("key_long_press_speed", true);
    }

    public float getLongPressSpeedOption() {
        return prefs.getFloat("key_video_long_press_speed_option", 2f);
    }

    public boolean isUseEnglish() {
        return prefs.getBoolean(useEnglishKey(), false);
    }

    private String useEnglishKey() {
        return "use_english_language";
    }

    public boolean isAutoPlayNext() {
        return prefs.getBoolean("setting_auto_play_next", true);
    }

    public boolean isShowCurrentTime() {
        // Of the display toggles only show-top defaults to true; current time, remaining time and
        // battery default to false.
        return prefs.getBoolean(showCurrentTimeKey(), false);
    }

    private String showCurrentTimeKey() {
        return "video_setting_display_show_current_time";
    }

    public boolean isShowFloatingWhenPaused() {
        return prefs.getBoolean("show_floating_when_paused", true);
    }

    public boolean isShowRemaining() {
        return prefs.getBoolean(showRemainingKey(), false);
    }

    private String showRemainingKey() {
        return "video_setting_display_show_remaining";
    }

    public boolean isShowTop() {
        return prefs.getBoolean(showTopKey(), true);
    }

    private String showTopKey() {
        return "video_setting_display_show_top";
    }
    public boolean isShowBattery() {
        return prefs.getBoolean(showBatteryKey(), false);
    }

    private String showBatteryKey() {
        return "video_setting_display_show_battery";
    }
    public boolean isQuestionSkipped()
    {
        // Keys are case sensitive, so upper-case names such as QUESTION_SKIP, PLAY_SPEED_SAVE and
        // KEY_PLAY_SPEED must be used exactly as written.
        return prefs.getBoolean("QUESTION_SKIP", false);
    }
    public boolean isShowSuffix() {
        return prefs.getBoolean(showSuffixKey(), false);
    }

    private String showSuffixKey() {
        return "video_setting_show_suffix";
    }

    public boolean isSubtitleEnabled() {
        return prefs.getBoolean("subtitle_enable", true);
    }

    public void setSubtitleEnabled(boolean enabled) {
        prefs.edit().putBoolean("subtitle_enable", enabled).apply();
    }

    public int getSubtitleAlignment() {
        return prefs.getInt("subtitle_alignment", 1);
    }

    public void setSubtitleAlignment(int alignment) {
        prefs.edit().putInt("subtitle_alignment", alignment).apply();
    }
    public boolean isPlaySpeedSaved()
    {
        return prefs.getBoolean("PLAY_SPEED_SAVE", false);
    }
    public float getSubtitleAlpha() {
        return prefs.getFloat("subtitle_alpha", 1f);
    }

    public void setSubtitleAlpha(float alpha) {
        prefs.edit().putFloat("subtitle_alpha", alpha).apply();
    }

    public float getSubtitleBackgroundAlpha() {
        return prefs.getFloat("subtitle_background_alpha", 1f);
    }

    public void setSubtitleBackgroundAlpha(float backgroundAlpha) {
        prefs.edit().putFloat("subtitle_background_alpha", backgroundAlpha).apply();
    }

    public int getSubtitleColor() {
        // -1 until a colour is stored.
        return prefs.getInt("subtitle_color", -1);
    }

    public void setSubtitleColor(int color) {
        prefs.edit().putInt("subtitle_color", color).apply();
    }

    public int getSubtitleBackgroundColor() {
        return prefs.getInt("subtitle_background_color", 0);
    }

    public void setSubtitleBackgroundColor(int backgroundColor) {
        prefs.edit().putInt("subtitle_background_color", backgroundColor).apply();
    }

    public int getSubtitleBorderColor() {
        return prefs.getInt("subtitle_border_color", 0);
    }

    public void setSubtitleBorderColor(int borderColor) {
        prefs.edit().putInt("subtitle_border_color", borderColor).apply();
    }

    public int getSubtitleBorderSize() {
        return prefs.getInt("subtitle_border_size", 10);
    }

    public void setSubtitleBorderSize(int borderSize) {
        prefs.edit().putInt("subtitle_border_size", borderSize).apply();
    }

    public boolean isSubtitleShadowEnabled() {
        return prefs.getBoolean("subtitle_shadow_enable", false);
    }

    public void setSubtitleShadowEnabled(boolean enabled) {
        prefs.edit().putBoolean("subtitle_shadow_enable", enabled).apply();
    }

    public int getSubtitleShadowSize() {
        return prefs.getInt("subtitle_shadow_size", 5);
    }

    public void setSubtitleShadowSize(int shadowSize) {
        prefs.edit().putInt("subtitle_shadow_size", shadowSize).apply();
    }

    public int getSubtitleSize() {
        return prefs.getInt("subtitle_size", 16);
    }

    public void setSubtitleSize(int size) {
        prefs.edit().putInt("subtitle_size", size).apply();
    }

    public String getSubtitleLanguage() {
        // Null when no language has been stored.
        return prefs.getString(subtitleLanguageKey(), null);
    }

    private String subtitleLanguageKey() {
        return "subtitle_language";
    }

    public boolean isRememberSubtitle() { return prefs.getBoolean(rememberSubtitleKey(), true);}
    private String rememberSubtitleKey(){ return "video_setting_remember_subtitle_setting";}


    public void setSubtitleLanguage(String language) {
        prefs.edit().putString(subtitleLanguageKey(), language).apply();
    }

    public float getPlaySpeed() {
        // Default 1 when unset.
        return prefs.getFloat("KEY_PLAY_SPEED", 1f);
    }

    public void setPlaySpeed(float speed) {
        prefs.edit().putFloat("KEY_PLAY_SPEED", speed).apply();
    }

    public int getPlayTimeShowIndex() {
        return prefs.getInt("key_play_time_show_index", 0);
    }

    public void setPlayTimeShowIndex(int index) {
        prefs.edit().putInt("key_play_time_show_index", index).apply();
    }

    public void setAudioPermissionDeniedForever(boolean denied) {
        prefs.edit().putBoolean("key_audio_permission_denied_forever", denied).apply();
    }

    public void setFirstTimeVideoDone()
    {
        // Writes only false, the one-way end of the first-time flag.
        prefs.edit().putBoolean("first_time_video", false).apply();
    }

    public String getVideoLinkDetected()
    {
        return prefs.getString("key_video_link_detected", null);
    }

    public void setVideoLinkDetected(String link)
    {
        // Shared with setLastUrl: both write key_video_link_detected, so either call replaces the
        // other's value.
        prefs.edit().putString("key_video_link_detected", link).apply();
    }

    /** The URL screen's last link: the same value as getVideoLinkDetected. */
    public String getLastUrl() {
        return getVideoLinkDetected();
    }

    public void setLastUrl(String url) {
        setVideoLinkDetected(url);
    }

    /** The URL screen's confirm dialog (open the promoted player app) was shown; a one-way flag. */
    public boolean isConfirmShown() {
        return prefs.getBoolean("key_video_confirm_shown", false);
    }

    public void setConfirmShown() {
        // Writes only true; nothing here resets the flag.
        prefs.edit().putBoolean("key_video_confirm_shown", true).apply();
    }

    public boolean isNotificationPermissionRequested() {
        return prefs.getBoolean("key_video_post_notification_permission_once", false);
    }

    public void setNotificationPermissionRequested() {
        // Same one-way pattern, for the notification-permission request.
        prefs.edit().putBoolean("key_video_post_notification_permission_once", true).apply();
    }

    /** Address of the OpenSubtitles XML-RPC service the subtitle search talks to. */
    public String getSubtitleServer() {
        // The default holds only while no override is stored; setSubtitleServer(null) removes the
        // key and brings it back.
        return prefs.getString("key_subtitle_server", "https://api.opensubtitles.org/xml-rpc");
    }

    public void setSubtitleServer(String url) {
        prefs.edit().putString("key_subtitle_server", url).apply();
    }

    public String getSubtitleLanguages() {
        return prefs.getString("key_subtitle_languages", null);
    }

    public void setSubtitleLanguages(String languages) {
        prefs.edit().putString("key_subtitle_languages", languages).apply();
    }

    // The video player's subtitle panel (video.overlay.SubtitleSettingsPanel) reads and writes the
    // subtitle style under these names; the player draws from the subtitle_* values above.

    public int getTextColor() {
        return getSubtitleColor();
    }

    /**
     * The argument is stored as the subtitle text colour, read back by getTextColor and
     * getSubtitleColor.
     */
    public void setColorIndex(int color) {
        setSubtitleColor(color);
    }

    public int getBorderColor() {
        return getSubtitleBorderColor();
    }

    /**
     * Stores the subtitle border colour, the value getBorderColor returns.
     */
    public void setPrimaryColor(int color) {
        setSubtitleBorderColor(color);
    }

    public int getBackgroundColor() {
        return getSubtitleBackgroundColor();
    }

    /**
     * Stores the subtitle background colour, the value getBackgroundColor returns.
     */
    public void setSecondaryColor(int color) {
        setSubtitleBackgroundColor(color);
    }

    /** Text size in sp; 16 is 100%. */
    public int getScale() {
        return getSubtitleSize();
    }

    public void setScale(int scale) {
        setSubtitleSize(scale);
    }

    public float getOpacity() {
        // Same key as getSubtitleAlpha, default 1.
        return getSubtitleAlpha();
    }

    public void setOpacity(float opacity) {
        setSubtitleAlpha(opacity);
    }

    public int getStrokeWidth() {
        // Alias of the border size, default 10.
        return getSubtitleBorderSize();
    }

    public void setStrokeWidth(int width) {
        setSubtitleBorderSize(width);
    }

    public int getShadowWidth() {
        // Alias of the shadow size, default 5.
        return getSubtitleShadowSize();
    }

    public void setShadowWidth(int width) {
        setSubtitleShadowSize(width);
    }

    public float getStrokeAlpha() {
        // Unlike the aliases above, stroke alpha, style index and the embedded-subtitle switch
        // have their own keys and no other accessor.
        return prefs.getFloat("subtitle_stroke_alpha", 1f);
    }

    public void setStrokeAlpha(float alpha) {
        prefs.edit().putFloat("subtitle_stroke_alpha", alpha).apply();
    }

    public int getStyleIndex() {
        return prefs.getInt("subtitle_style_index", 0);
    }

    public void setStyleIndex(int index) {
        prefs.edit().putInt("subtitle_style_index", index).apply();
    }

    public boolean isEmbeddedEnabled() {
        // Default true.
        return prefs.getBoolean("subtitle_embedded_enable", true);
    }

    public void setEmbeddedEnabled(boolean enabled) {
        prefs.edit().putBoolean("subtitle_embedded_enable", enabled).apply();
    }
}
