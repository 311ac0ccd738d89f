/*
 * Maps a stored play-mode index from 0 to 4 to an AudioEffect2 and back, and picks the title,
 * label and icon resources for each mode. createMode and modeIndex are inverses over these five
 * values. nextMode cycles through them for the current player, and applyMode saves the index to
 * the video or music settings.
 */
package app.playmode;

import app.music.util.MusicPreferences;
import app.music.util.SettingsManager;
import app.player.PlaybackRouter;
import app.res.DrawableRes;
import app.resources.StringRes;

public class AudioModeUtil {
    /**
     * Index to (mode, count): 0 → sequential 0, 1 → sequential 2, 2 → sequential 1, 3 → shuffle 1,
     * 4 → sequential 3; any other stored value gets index 1's mode.
     */
    private static AudioEffect2 createMode(int mode) {
        if (mode == 0) {
            return AudioEffect2.create(1, 0);
        }
        if (mode != 2) {
            return mode != 3 ? mode != 4 ? AudioEffect2.create(1, 2) : AudioEffect2.create(1, 3) : AudioEffect2.create(0, 1);
        }
        return AudioEffect2.create(1, 1);
    }

    public static int modeIndex(AudioEffect2 sliderQRectangle) {
        // A shuffle mode maps to 3 whatever its count, and a sequential count other than 0, 1 or 3
        // maps to 1.
        if (sliderQRectangle.isShuffle()) {
            return 3;
        }
        if (sliderQRectangle.getCount() == 1) {
            return 2;
        }
        if (sliderQRectangle.getCount() == 0) {
            return 0;
        }
        return sliderQRectangle.getCount() == 3 ? 4 : 1;
    }

    public static int titleRes(AudioEffect2 sliderQRectangle) {
        int iModeIndex = modeIndex(sliderQRectangle);
        // Index 0 gives repeat_one, 2 loop_all, 3 shuffle, 4 single, and anything else sequence.
        return iModeIndex != 0 ? iModeIndex != 2 ? iModeIndex != 3 ? iModeIndex != 4 ? StringRes.play_mode_sequence : StringRes.play_mode_single : StringRes.play_mode_shuffle : StringRes.play_mode_loop_all : StringRes.play_mode_repeat_one;
    }

    public static int titleResFor(AudioEffect2 sliderQRectangle, boolean alternate) {
        int iModeIndex = modeIndex(sliderQRectangle);
        // Same as titleRes except index 4, whose on or off string is chosen by alternate.
        return iModeIndex != 0 ? iModeIndex != 2 ? iModeIndex != 3 ? iModeIndex != 4 ? StringRes.play_mode_sequence : alternate ? StringRes.play_mode_single_on : StringRes.play_mode_single_off : StringRes.play_mode_shuffle : StringRes.play_mode_loop_all : StringRes.play_mode_repeat_one;
    }

    public static int iconRes(AudioEffect2 sliderQRectangle) {
        int iModeIndex = modeIndex(sliderQRectangle);
        return iModeIndex != 0 ? iModeIndex != 2 ? iModeIndex != 3 ? iModeIndex != 4 ? DrawableRes.ic_mode_sequence : DrawableRes.ic_mode_single : DrawableRes.ic_mode_shuffle : DrawableRes.ic_mode_loop_all : DrawableRes.ic_mode_repeat_one;
    }

    public static int inverseIconRes(AudioEffect2 sliderQRectangle) {
        int iModeIndex = modeIndex(sliderQRectangle);
        // Index 4 returns the same ic_mode_single as iconRes.
        return iModeIndex != 0 ? iModeIndex != 2 ? iModeIndex != 3 ? iModeIndex != 4 ? DrawableRes.ic_mode_sequence_inverse : DrawableRes.ic_mode_single : DrawableRes.ic_mode_shuffle_inverse : DrawableRes.ic_mode_loop_all_inverse : DrawableRes.ic_mode_repeat_one_inverse;
    }

    public static AudioEffect2 nextMode(int what) {
        // Wraps with % 5, so index 4 steps to 0 and the five modes repeat in a fixed cycle.
        return createMode((modeIndex(PlaybackRouter.getInstance().getEffect(what)) + 1) % 5);
    }

    public static AudioEffect2 getMusicMode() {
        return createMode(MusicPreferences.getInstance().getPlayMode());
    }

    public static AudioEffect2 getVideoMode() {
        return createMode(SettingsManager.getInstance().getPlayMode());
    }

    public static int labelRes(AudioEffect2 sliderQRectangle) {
        int iModeIndex = modeIndex(sliderQRectangle);
        // Differs from titleRes only at index 0, which uses the short repeat-one string.
        return iModeIndex != 0 ? iModeIndex != 2 ? iModeIndex != 3 ? iModeIndex != 4 ? StringRes.play_mode_sequence : StringRes.play_mode_single : StringRes.play_mode_shuffle : StringRes.play_mode_loop_all : StringRes.play_mode_repeat_one_short;
    }

    public static void applyMode(AudioEffect2 sliderQRectangle) {
        // Router mode 1 writes to SettingsManager, which getVideoMode reads; any other mode writes
        // to MusicPreferences, which getMusicMode reads.
        if (PlaybackRouter.getInstance().getMode() == 1) {
            SettingsManager.getInstance().setPlayMode(modeIndex(sliderQRectangle));
        } else {
            MusicPreferences.getInstance().setPlayMode(modeIndex(sliderQRectangle));
        }
    }
}
