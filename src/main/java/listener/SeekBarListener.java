package listener;

import com.lfj.common.view.seekbar.SeekBar;

/**
 * Listener of the editor's seek bars. The panels name the start and stop callbacks differently; the
 * seek bar calls both names.
 */
public interface SeekBarListener {
    default void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    default void onStartTrackingTouch(SeekBar seekBar) {
    }

    default void onStartTracking(SeekBar seekBar) {
    }

    default void onStopTrackingTouch(SeekBar seekBar) {
    }

    default void onStopTracking(SeekBar seekBar) {
    }
}
