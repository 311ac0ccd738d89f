/*
 * Collects the media player's string and icon array resource ids as constants.
 */
package app.resources;

import com.prisario.browser.R;

public final class ArrayIds {
    public static final int defaultPlaylistNames = R.array.media_default_playlist_names;
    public static final int audioModeNames = R.array.media_audio_mode_names;
    public static final int presetNames = R.array.media_preset_names;
    public static final int seekStepSeconds = R.array.media_seek_step_seconds;
    /**
     * skipSeconds and rewindSteps hold the same array id as seekStepSeconds, so all three read one
     * list.
     */
    public static final int skipSeconds = R.array.media_seek_step_seconds;
    public static final int rewindSteps = R.array.media_seek_step_seconds;
    public static final int forwardIcons = R.array.media_forward_icons;
    /**
     * Same icon array as forwardIcons.
     */
    public static final int fastForwardIcons = R.array.media_forward_icons;
    public static final int rewindIcons = R.array.media_rewind_icons;
}
