/*
 * Shows a volume bar overlay that maps one progress value onto the system volume plus a boost
 * level. Progress runs from 0 to twice the maximum volume. Up to the maximum it is the plain
 * volume, and above it the excess becomes a boost fraction. seekStep reads the current volume and
 * boost, moves one step, clamps, and hands the target to showProgress. showProgress then updates
 * the label, bar, icon and drawable, applies the audio change, and schedules the panel to hide 700
 * ms later.
 */
package video.overlay;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.playback.AudioFocusHelper;
import app.playback.PlaybackController;
import app.res.DrawableRes;
import app.resources.LayoutRes;
import app.resources.ResourceIdsG;
import app.resources.StringRes;
import app.audio.effect.VolumeController;
import app.util2.DensityUtils;
import util.ScreenUtils;
import math.MathUtils;
import theme.ThemeManager;
import util.MediaUiUtils;

import com.prisario.mediaplayer.view.commen.SeekBarNoThumb;
import com.prisario.music.activity.video.VideoPlayActivity;

public class SeekOverlay extends VideoOverlay {

    /**
     * Read once when the class loads, so a later change in the maximum volume is not seen.
     */
    private static final int maxProgress = AudioFocusHelper.getInstance().getMaxVolume();
    private ImageView iconView;
    private TextView timeText;
    private SeekBarNoThumb seekBar;
    private LinearLayout container;

    /**
     * One fifteenth of the maximum, so the volume label counts 0 to 15; with a maximum of 30 each
     * step is 2. seekStep raises a zero step to 1 when the maximum is below 15.
     */
    private int stepSize = maxProgress / 15;

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private void updateIcon(int progress) {
        // The boost icon applies above the maximum; otherwise any progress above zero shows the
        // plain volume icon, and zero shows mute.
        int drawableId = getIconRes(progress, progress > maxProgress);
        if (drawableId != 0) {
            iconView.setImageResource(drawableId);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    public SeekOverlay(VideoPlayActivity playActivity) {
        super(playActivity);
    }

    protected int getIconRes(float delta, boolean isOverPlay) {
        if (isOverPlay) {
            return DrawableRes.icVolumeBoost;
        }
        if (delta > 0) {
            return DrawableRes.icVolume;
        } else {
            return DrawableRes.icVolumeMute;
        }
    }

    protected Drawable createProgressDrawable() {
        int radius = DensityUtils.dp2px(activity, 5);
        return MediaUiUtils.createRoundedProgressDrawable(0x80ffffff,
                ThemeManager.getInstance().getCurrentTheme().getThemeColor(), radius);
    }

    private void updateProgressStyle(boolean isOverPlay) {
        int radius = DensityUtils.dp2px(activity, 5);
        // Both drawables are built on every call and one is kept. In boost mode the theme color
        // becomes the track and the fixed accent color fills the progress.
        Drawable defaultProgressDrawable = MediaUiUtils.createRoundedProgressDrawable(0x80ffffff,
                ThemeManager.getInstance().getCurrentTheme().getThemeColor(), radius);
        Drawable amplifiedProgressDrawable = MediaUiUtils.createRoundedProgressDrawable(
                ThemeManager.getInstance().getCurrentTheme().getThemeColor(), 0xffff5b39, radius);
        seekBar.setProgressDrawable(isOverPlay ?
                amplifiedProgressDrawable : defaultProgressDrawable);
    }

    // 超出最大音量的部分交给音量增强处理
    private void applyPlayerSeek(int progress) {
        // With a maximum of 30, progress 36 sets the volume to 30 and the boost level to (36 - 30)
        // / 30 = 0.2. Anything at or below 30 sets the volume directly and turns boost off with
        // level 0.
        if (progress > maxProgress) {
            AudioFocusHelper.getInstance().setVolume(maxProgress);
            VolumeController.getInstance().setBoostLevel((progress - maxProgress) / (float) maxProgress, true);
            VolumeController.getInstance().setBoostEnabled(true, true);
        } else {
            AudioFocusHelper.getInstance().setVolume(progress);
            VolumeController.getInstance().setBoostLevel(0.0f, true);
            VolumeController.getInstance().setBoostEnabled(false, true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // container is null before createView runs, and then there is nothing to adjust. Landscape
        // gets a 36 dp left margin and portrait 12 dp, the same split createView makes from screen
        // width and height.
        if (container != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.leftMargin = DensityUtils.dp2px(activity, 36);
            } else {
                layoutParams.leftMargin = DensityUtils.dp2px(activity, 12);
            }
        }
    }

    public void seekStep(boolean isIncrease) {
        show();
        PlaybackController.getInstance().applyVolumeMode(isIncrease);
        if (stepSize < 1) {
            stepSize = 1;
        }
        if (hideRunnable != null) {
            // Removing the pending hide first means each step restarts the 700 ms countdown, so
            // repeated presses keep the panel up.
            seekBar.removeCallbacks(hideRunnable);
        }
        int startProgress;
        int targetProgress;
        int currentProgress = AudioFocusHelper.getInstance().getVolume();
        float boosterVolume = VolumeController.getInstance().getBoostLevel();
        // Boost only applies at full volume, so the start point adds it back. With a maximum of 30
        // and boost 0.2, the start is 30 + 30 * 0.2 = 36, the progress that produced that boost.
        if (currentProgress == maxProgress) {
            startProgress = (int) (currentProgress + maxProgress * boosterVolume);
        } else {
            startProgress = currentProgress;
        }
        if (isIncrease) {
            targetProgress = startProgress + stepSize;
        } else {
            targetProgress = startProgress - stepSize;
        }
        // Keeps the target between mute and double the maximum. With a maximum of 30, another
        // increase at 60 stays at 60, and a decrease at 0 stays at 0.
        targetProgress = MathUtils.clamp(targetProgress, 0, maxProgress * 2);
        showProgress(targetProgress);
    }

    public void showProgress(int progress) {
        if (progress > maxProgress) {
            // The label shows the fixed level 15 plus the boost counted in steps. With a maximum
            // of 30, a step of 2 and progress 36, it ends in "  +3", and the span colors those
            // last four characters.
            String boosterText = activity.getString(StringRes.volumeBoost) + ": 15"
                    + "  +" + (progress - maxProgress) / stepSize;
            SpannableStringBuilder builder = new SpannableStringBuilder(boosterText);
            ForegroundColorSpan span = new ForegroundColorSpan(0xffff5b39);
            builder.setSpan(span, boosterText.length() - 4, boosterText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            timeText.setText(builder);
            // The bar's max is the plain maximum and it shows only the excess, so it fills again
            // from zero in boost mode.
            seekBar.setProgress(progress - maxProgress);
            updateProgressStyle(true);
        } else {
            // Progress 20 with a step of 2 shows level 10.
            String volumeText = activity.getString(StringRes.volume) + ": " + progress / stepSize;
            timeText.setText(volumeText);
            seekBar.setProgress(progress);
            updateProgressStyle(false);
            AudioFocusHelper.getInstance().setVolume(progress);
        }
        updateIcon(progress);
        applyPlayerSeek(progress);
        // Hides 700 ms after the last update, unless another seekStep removes the callback first.
        seekBar.postDelayed(hideRunnable, 700);
    }

    @Override
    protected int getViewWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getViewHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected void attachView() {
        super.attachView();
        // Each attach resets the bar to the plain volume range and the current volume, without the
        // boost part.
        seekBar.setMax(maxProgress);
        seekBar.setProgress(AudioFocusHelper.getInstance().getVolume());
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected View createView() {
        View view = activity.getLayoutInflater().inflate(LayoutRes.volumeOverlay, null);
        iconView = view.findViewById(ResourceIdsG.volumeIcon);
        timeText = view.findViewById(ResourceIdsG.volumeText);
        seekBar = view.findViewById(ResourceIdsG.volumeProgress);
        seekBar.setProgressDrawable(createProgressDrawable());
        container = view.findViewById(ResourceIdsG.volumeLayout);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        // Picks the left margin by comparing screen width with height, as onConfigurationChanged
        // does by orientation.
        if (ScreenUtils.getScreenWidth(activity) > ScreenUtils.getScreenHeight(activity)) {
            layoutParams.leftMargin = DensityUtils.dp2px(activity, 36);
        } else {
            layoutParams.leftMargin = DensityUtils.dp2px(activity, 12);
        }
        return view;
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    protected Drawable createBackground() {
        return null;
    }

    public void adjustVolume(boolean up) {
        seekStep(up);
    }
}
