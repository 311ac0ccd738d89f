/*
 * Sets a sleep timer in minutes from a seek bar. The bar starts at the timer's remaining minutes,
 * so reopening the dialog shows the current countdown. Confirm clears any stop-after-current
 * request on the playback controller and starts the timer with the bar's value; cancel just closes
 * the dialog.
 */
package app.dialog2;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.playback.PlaybackController;
import app.playback.SleepTimer;
import app.resources.LayoutRes;
import app.resources.ResourceIdsG;
import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.music.view.SleepSeekBar;
import theme.Theme;
import util.DrawableUtils;

public class SleepTimerDialog extends com.prisario.music.activity.base.BaseDialogFragment implements View.OnClickListener {
    /**
     * Assigned in onViewCreated and read in onClick; the click listeners are attached in that same
     * method, after the assignment.
     */
    private SleepSeekBar seekBar;

    public static SleepTimerDialog newInstance() {
        return new SleepTimerDialog();
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Returns true for this tag even when the view is not a SeekBar2, so the base class never
        // handles it.
        if ("dialogSeekBar".equals(tag)) {
            if (view instanceof SeekBar2) {
                SeekBar2 seekBar = (SeekBar2) view;
                seekBar.setThumbOverlayColor(ColorStateList.valueOf(theme.getThemeColor()));
                // The track is faint white with a theme-colored progress part; 4 is passed through
                // to the drawable helper.
                seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(0x1affffff, theme.getThemeColor(), 4));
            }
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIdsG.resourceIdUpperQ) {
            // Clearing stop-after-current before starting the timer means only the timer will stop
            // playback.
            PlaybackController.getInstance().clearStopAfterCurrent();
            SleepTimer.getInstance().startTimer(activity, seekBar.getProgress());
            dismiss();
        } else if (id == ResourceIdsG.resourceIdUpperP) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; lookups and listeners are wired in onViewCreated.
        return inflater.inflate(LayoutRes.dialogSleep, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        seekBar = (SleepSeekBar) view.findViewById(ResourceIdsG.resourceIdLowerA4);
        seekBar.setShowProgressText(true);
        // The bar is preset from the timer's remaining minutes, so confirming without moving it
        // restarts the timer at the current remaining time.
        seekBar.setProgress(SleepTimer.getInstance().getRemainingMinutes());
        view.findViewById(ResourceIdsG.resourceIdUpperQ).setOnClickListener(this);
        view.findViewById(ResourceIdsG.resourceIdUpperP).setOnClickListener(this);
    }
}
