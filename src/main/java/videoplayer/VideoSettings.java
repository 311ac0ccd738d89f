/*
 * Player settings kept in the "videoplayer_preference" store through BasePreferences: subtitle
 * style, gesture toggles, brightness, seek step, loop and resume types, orientation and playback
 * toggles. Each getter reads one key with a fixed default, so a value never written returns that
 * default. The second block gives extra names used by the player screens. Most of them forward to
 * the first block and share its keys, so writing through either name changes the same value. One
 * lazily created instance is shared.
 */
package videoplayer;

import prefs.BasePreferences;

public class VideoSettings extends BasePreferences {
    private static VideoSettings instance;

    /**
     * Double-checked locking creates the shared instance on first use.
     */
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
        // Default 0xFFFFFFFF is opaque white in ARGB.
        return getInt("subtitle_color", 0xFFFFFFFF);
    }

    public boolean isSubtitleEnabled() {
        return getBoolean("subtitle_enable", true);
    }

    private String getSubtitleLanguageKey() {
        return "subtitle_language";
    }

    public String getSubtitleLanguage() {
        // The key comes from a helper shared with the setter, and the result is null when no
        // language was stored.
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

    /**
     * Starts true and stays true until clearFirstTimeVideo writes false.
     */
    public boolean isFirstTimeVideo() {
        return getBoolean("first_time_video", true);
    }

    public boolean isLongPressSpeedEnabled() {
        return getBoolean("long_press_speed_enable", true);
    }

    public boolean isRememberBrightness() {
        return getBoolean("play_remember_brightness", true);
    }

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

    public int getFastForwardTime() {
        return getInt("fast_forward_time", 10);
    }

    public float getPlayBrightness() {
        // -1 when no brightness was saved.
        return getFloat("play_brightness_value", -1f);
    }

    public int getLoopType() {
        // Default 0. PlayerManager.playNextOrSkip restarts the same video for 0 and moves to the
        // next entry for 2, and onError auto-skips only for 2.
        return getInt("play_loop_type", 0);
    }

    public int getResumeType() {
        return getInt("play_resume_type", 2);
    }

    public int getScreenOrientation() {
        // 0 is auto, 1 portrait and 2 landscape, as VideoLayoutHelper maps them.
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

    // ---- the names the gallery player, its subtitle panel and the settings screen use ----

    public int getTextColor() {
        return getSubtitleColor();
    }

    public void setTextColor(int color) {
        setSubtitleColor(color);
    }

    public int getBackgroundColor() {
        return getSubtitleBackgroundColor();
    }

    public void setBackgroundColor(int color) {
        setSubtitleBackgroundColor(color);
    }

    /**
     * A third name for the subtitle background color key.
     */
    public int getSubtitleBackground() {
        return getSubtitleBackgroundColor();
    }

    public int getEdgeColor() {
        return getSubtitleBorderColor();
    }

    public void setEdgeColor(int color) {
        setSubtitleBorderColor(color);
    }

    public int getEdgeWidth() {
        return getSubtitleBorderSize();
    }

    public float getOpacity() {
        return getSubtitleAlpha();
    }

    public void setOpacity(float opacity) {
        setSubtitleAlpha(opacity);
    }

    public int getOrientationMode() {
        return getScreenOrientation();
    }

    public void setOrientationMode(int mode) {
        setScreenOrientation(mode);
    }

    public int getOutlineColor() {
        // Defaults to opaque black. Outline width, offsets, bold, italic and font index use keys
        // of their own, separate from the border keys above.
        return getInt("subtitle_outline_color", 0xFF000000);
    }

    public int getOutlineWidth() {
        return getInt("subtitle_outline_width", 0);
    }

    public int getOffsetX() {
        return getInt("subtitle_offset_x", 0);
    }

    public int getOffsetY() {
        return getInt("subtitle_offset_y", 0);
    }

    public boolean isBold() {
        return getBoolean("subtitle_bold", false);
    }

    public void setBold(boolean bold) {
        putBoolean("subtitle_bold", bold);
    }

    public boolean isItalic() {
        return getBoolean("subtitle_italic", false);
    }

    public void setItalic(boolean italic) {
        putBoolean("subtitle_italic", italic);
    }

    public int getFontIndex() {
        return getInt("subtitle_font_index", 0);
    }

    public void setFontIndex(int index) {
        putInt("subtitle_font_index", index);
    }

    /** The subtitle size step of the panel's seek bar (the bar shows level - 8). */
    public int getBarLevel() {
        return getInt("subtitle_bar_level", 8);
    }

    public void setBarLevel(int level) {
        putInt("subtitle_bar_level", level);
    }

    /** Subtitle scale as a fraction (1 = 100%). */
    public float getScale() {
        return getFloat("subtitle_scale", 1f);
    }

    public void setScale(float scale) {
        putFloat("subtitle_scale", scale);
    }

    public int getSpacing() {
        return getInt("subtitle_spacing", 0);
    }

    public void setSpacing(int spacing) {
        putInt("subtitle_spacing", spacing);
    }

    public int getMargin() {
        return getInt("subtitle_margin", 0);
    }

    public void setMargin(int margin) {
        putInt("subtitle_margin", margin);
    }

    // The player's three-state mode button (labels VideoOverlayView.speedLabelIds) is the loop type.
    public int getSpeedIndex() {
        // Same key as getLoopType, so the mode button and playNextOrSkip share one stored value.
        return getLoopType();
    }

    public void setSpeedIndex(int index) {
        setLoopType(index);
    }

    /** The count row of the settings screen: the seek step (fast-forward time). */
    public int getPlayCount() {
        return getFastForwardTime();
    }

    /** The play-mode row of the settings screen: the resume type. */
    public int getModeIndex() {
        return getResumeType();
    }

    public boolean isAutoNext() {
        // Stored under its own key. PlayerManager.setAutoNext only switches the play mode and does
        // not write here.
        return getBoolean("play_auto_next", true);
    }

    public void setAutoNext(boolean autoNext) {
        putBoolean("play_auto_next", autoNext);
    }

    public boolean isBackgroundPlay() {
        return getBoolean("play_background", false);
    }

    public void setBackgroundPlay(boolean backgroundPlay) {
        putBoolean("play_background", backgroundPlay);
    }

    public boolean isResumePlayback() {
        return getBoolean("play_resume", true);
    }

    public void setResumePlayback(boolean resume) {
        putBoolean("play_resume", resume);
    }

    public boolean isRightHand() {
        return getBoolean("play_right_hand", false);
    }

    public void setRightHand(boolean rightHand) {
        putBoolean("play_right_hand", rightHand);
    }

    /** The playlist opens once when asked for (consumePlaylistRequest clears the request). */
    public boolean isPlaylistEnabled() {
        return getBoolean("play_open_playlist", false);
    }

    public void consumePlaylistRequest() {
        // Writes false, so isPlaylistEnabled returns false until the key is set true again.
        putBoolean("play_open_playlist", false);
    }
}
