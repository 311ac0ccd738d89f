/*
 * Shows a small panel with an icon, a text label and a thumbless bar that track the audio volume,
 * which it reads from and writes to AudioVolumeHelper. onShow loads the volume range and the
 * current level into the bar. adjustByStep moves the volume by one step, refreshes the label, icon
 * and bar through updateProgressLabel, sets player mute and posts a SeekEvent. Each step cancels
 * the pending hide, and updateProgressLabel schedules it again, so the panel hides 700 ms after
 * the last step. Whichever of onShow or adjustByStep runs first reads and caches maxLevel.
 */
package app.gallery.videopanel;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.gallery.ui.ViewUtils;

import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.mediaplayer.view.commen.SeekBarNoThumb;

import app.res.DrawableRes;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import videoplayer.AudioVolumeHelper;

import event.SeekEvent;
import math.MathUtils;

import org.greenrobot.eventbus.EventBus;

import videoplayer.PlayerManager;

import app.util2.DensityUtils;

public class SeekProgressPanel extends BasePanel {
    /**
     * Cached maximum volume. A value of 0 means it has not been read yet, so onShow and
     * adjustByStep both fetch it on first use.
     */
    private int maxLevel = 0;
    private ImageView iconView;
    private TextView labelText;
    private SeekBarNoThumb progressBar;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            onHide();
        }
    };

    public SeekProgressPanel(VideoPlayActivity activity) {
        super(activity);
    }

    @Override
    protected void onShow() {
        super.onShow();
        if (this.maxLevel == 0) {
            this.maxLevel = AudioVolumeHelper.getInstance().getMaxVolume();
        }
        this.progressBar.setMax(this.maxLevel);
        this.progressBar.setProgress(AudioVolumeHelper.getInstance().getVolume());
    }

    @Override
    public void updateLayout() {
        super.updateLayout();
    }

    @Override
    protected View createView() {
        View view = this.activity.getLayoutInflater().inflate(StringIds.seek_progress_panel, null);
        this.iconView = view.findViewById(IdRes.seek_icon);
        this.labelText = view.findViewById(IdRes.seek_label);
        this.progressBar = view.findViewById(IdRes.seek_progress);
        this.progressBar.setProgressDrawable(ViewUtils.createBottomProgressDrawable(this.activity));
        view.setBackgroundColor(-65536);
        return view;
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    public void adjustByStep(boolean isForward) {
        updateLayout();
        // Cancels the hide scheduled by the previous step, so repeated presses keep the panel
        // visible.
        this.progressBar.removeCallbacks(this.hideRunnable);
        int progress = AudioVolumeHelper.getInstance().getVolume();
        if (this.maxLevel == 0) {
            this.maxLevel = AudioVolumeHelper.getInstance().getMaxVolume();
        }
        // The step is a fifteenth of the range, but at least 1. A max of 15 gives 1 and a max of
        // 30 gives 2; a max of 10 gives 10/15 = 0, which is raised to 1.
        int step = Math.max(1, this.maxLevel / 15);
        int newProgress = isForward ? progress + step : progress - step;
        AudioVolumeHelper.getInstance().setVolume(newProgress);
        // The label, bar and event get the value clamped to 0..maxLevel. For example, with a max
        // of 15, a step from 15 to 16 shows 15.
        int validProgress = MathUtils.clamp(newProgress, 0, this.maxLevel);
        int max = this.maxLevel;
        int adjustedProgress = (validProgress * max) / max;
        updateProgressLabel(adjustedProgress);
        // Mutes the player exactly when the shown level is 0, and unmutes it at any higher level.
        PlayerManager.getInstance().setMuted(adjustedProgress == 0);
        EventBus.getDefault().post(SeekEvent.of(validProgress));
    }

    public void updateProgressLabel(int progress) {
        StringBuilder sb = new StringBuilder();
        sb.append(this.activity.getString(StringIds2.progress_title));
        sb.append(":");
        sb.append(progress);
        this.labelText.setText(sb.toString());
        this.progressBar.setProgress(progress);
        this.iconView.setImageResource(progress > 0 ? DrawableRes.progress_icon_on : DrawableRes.progress_icon_off);
        this.progressBar.postDelayed(this.hideRunnable, 700L);
    }

    @Override
    protected int getPanelWidth() {
        // -2 is wrap_content, so the panel takes its size from its content; getPanelHeight returns
        // the same.
        return -2;
    }

    @Override
    protected int getPanelHeight() {
        return -2;
    }

    @Override
    protected Drawable createBackground() {
        int radius = DensityUtils.dp2px(this.activity, 4.0f);
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Fill colour 0 is fully transparent; the corner radius is 4 dp converted to pixels.
        gradientDrawable.setColor(0);
        gradientDrawable.setCornerRadius((float) radius);
        return gradientDrawable;
    }
}
