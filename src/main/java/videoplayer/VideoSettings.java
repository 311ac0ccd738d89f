package videoplayer;

import prefs.BasePreferences;

/**
 * Typed accessors over the "videoplayer_preference" store. Each getter's second argument is the
 * value returned when the key was never written.
 */
public class VideoSettings extends BasePreferences {
    private static VideoSettings instance;

    public static VideoSettings getInstance() {
        if (instance == null) {
            synchronized (VideoSettings.class) {
                if (instance == null) {
                    instance = new VideoSettings();
                }
            }
        }
        return instance;
    }

    /**
     * Public constructor. Every instance reads and writes the same named store as the singleton.
     */
    public VideoSettings() {
        super("videoplayer_preference");
    }

    public int getSubtitleBackgroundColor() {
        return getInt("subtitle_background_color", 0);
    }

    public int getSubtitleBorderColor() {
        return getInt("subtitle_border_color", 0);
    }

    public int getSubtitleBorderSize() {
        return getInt("subtitle_border_size", 10);
    }

    public int getSubtitleColor() {
        // Defaults to opaque white (0xFFFFFFFF as an ARGB colour int).
        return getInt("subtitle_color", 0xFFFFFFFF);
    }

    public boolean isSubtitleEnabled() {
        return getBoolean("subtitle_enable", true);
    }

    /**
     * Shared by getter and setter so the language key cannot diverge between them.
     */
    private String getSubtitleLanguageKey() {
        return "subtitle_language";
    }

    public String getSubtitleLanguage() {
        // Returns null when no language has been stored.
        return getString(getSubtitleLanguageKey(), null);
    }

    public boolean isSubtitleShadowEnabled() {
        return getBoolean("subtitle_shadow_enable", false);
    }

    public int getSubtitleShadowSize() {
        return getInt("subtitle_shadow_size", 5);
    }

    public int getSubtitleSize() {
        return getInt("subtitle_size", 16);
    }

    public boolean isAutoPlayMuted() {
        return getBoolean("key_auto_play_video_mute", false);
    }

    public boolean isDoubleTapEnabled() {
        return getBoolean("double_tap_enable", true);
    }

    public boolean isFirstTimeVideo() {
        return getBoolean("first_time_video", true);
    }

    public boolean isLongPressSpeedEnabled() {
        return getBoolean("long_press_speed_enable", true);
    }

    public boolean isRememberBrightness() {
        return getBoolean("play_remember_brightness", true);
    }

    /**
     * Setter keys must match the getter strings exactly; a mismatch makes the getter silently
     * return its default.
     */
    public void setDoubleTapEnabled(boolean enabled) {
        putBoolean("double_tap_enable", enabled);
    }

    public void setFastForwardTime(int time) {
        putInt("fast_forward_time", time);
    }

    public void clearFirstTimeVideo() {
        putBoolean("first_time_video", false);
    }

    public void setLongPressSpeedEnabled(boolean enabled) {
        putBoolean("long_press_speed_enable", enabled);
    }

    public void setPlayBrightness(float value) {
        putFloat("play_brightness_value", value);
    }

    public void setLoopType(int loopType) {
        putInt("play_loop_type", loopType);
    }

    public void setResumeType(int resumeType) {
        putInt("play_resume_type", resumeType);
    }

    public void setRememberBrightness(boolean enabled) {
        putBoolean("play_remember_brightness", enabled);
    }

    public void setScreenOrientation(int orientation) {
        putInt("screen_orientation", orientation);
    }

    public void setSubtitleAlignment(int alignment) {
        putInt("subtitle_alignment", alignment);
    }

    public void setSubtitleAlpha(float alpha) {
        putFloat("subtitle_alpha", alpha);
    }

    public void setSubtitleBackgroundAlpha(float alpha) {
        putFloat("subtitle_background_alpha", alpha);
    }

    public void setSubtitleBackgroundColor(int color) {
        putInt("subtitle_background_color", color);
    }

    public void setSubtitleBorderColor(int color) {
        putInt("subtitle_border_color", color);
    }

    public void setSubtitleBorderSize(int size) {
        putInt("subtitle_border_size", size);
    }

    public void setSubtitleColor(int color) {
        putInt("subtitle_color", color);
    }

    public void setSubtitleEnabled(boolean enabled) {
        putBoolean("subtitle_enable", enabled);
    }

    public void setSubtitleLanguage(String language) {
        putString(getSubtitleLanguageKey(), language);
    }

    public void setSubtitleShadowEnabled(boolean enabled) {
        putBoolean("subtitle_shadow_enable", enabled);
    }

    public void setSubtitleShadowSize(int size) {
        putInt("subtitle_shadow_size", size);
    }

    public void setSubtitleSize(int size) {
        putInt("subtitle_size", size);
    }

    public void setAutoPlayMuted(boolean enabled) {
        putBoolean("key_auto_play_video_mute", enabled);
    }

    /**
     * Defaults to 10.
     */
    public int getFastForwardTime() {
        return getInt("fast_forward_time", 10);
    }

    public float getPlayBrightness() {
        // -1 means no brightness has been remembered.
        return getFloat("play_brightness_value", -1f);
    }

    /**
     * Defaults to 0, which PlayerManager.playNextOrSkip treats as restarting the current video.
     */
    public int getLoopType() {
        return getInt("play_loop_type", 0);
    }

    /**
     * Defaults to 2.
     */
    public int getResumeType() {
        return getInt("play_resume_type", 2);
    }

    public int getScreenOrientation() {
        return getInt("screen_orientation", 0);
    }

    public int getSubtitleAlignment() {
        return getInt("subtitle_alignment", 1);
    }

    public float getSubtitleAlpha() {
        return getFloat("subtitle_alpha", 1f);
    }

    public float getSubtitleBackgroundAlpha() {
        return getFloat("subtitle_background_alpha", 1f);
    }

}
