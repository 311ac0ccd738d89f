package listener;

import com.lfj.common.view.seekbar.SeekBar;

/**
 * Listener of the editor's seek bars. The panels name the stop callback differently; the seek bar
 * calls both names.
 */
public interface SeekBarListener {
    default void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    default void onStartTrackingTouch(SeekBar seekBar) {
    }

    default void onStopTrackingTouch(SeekBar seekBar) {
    }

    default void onStopTracking(SeekBar seekBar) {
    }
}
