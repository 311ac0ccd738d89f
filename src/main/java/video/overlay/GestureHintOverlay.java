/*
 * Shows a hint while a temporary speed is in effect. start() reads the current speed from
 * PlaybackController and calls restoreSpeed(). It then shows the overlay with the configured
 * long-press speed, plays the animation, and vibrates if allowed. stop() sets the saved speed back
 * and hides the overlay, so calls must come in start-then-stop pairs.
 */
package video.overlay;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.prisario.music.activity.video.VideoPlayActivity;

import app.music.util.SettingsManager;
import app.playback.PlaybackController;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.ViewIds;

import app.util2.DensityUtils;
import util.ScreenUtils;
import util.ViewUtils;

import util.VibratorUtils;

/**
 * 临时倍速播放时的悬浮提示层
 */
public class GestureHintOverlay extends VideoOverlay {

    /**
     * Value read from PlaybackController.getPlaybackSpeed() in start(), then passed to setSpeed() in
     * stop().
     */
    private float position;

    /**
     * Fetched the first time start() runs and reused afterward; vibrateIfAllowed depends on it.
     */
    private Vibrator vibrator;

    private TextView speedText;
    private LottieAnimationView animationView;
    private LinearLayout container;

    public GestureHintOverlay(VideoPlayActivity playActivity) {
        super(playActivity);
    }

    /**
     * A hint is allowed only when the long-press vibrate setting is on and playback is running.
     */
    private boolean isHintAllowed() {
        return SettingsManager.getInstance().isLongPressVibrate() && PlaybackController.getInstance().isPlaying();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (container != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.topMargin = DensityUtils.dpToPx(activity, 100);
            } else {
                params.topMargin = DensityUtils.dpToPx(activity, 48);
            }
            container.setLayoutParams(params);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Puts back the speed saved in start() and hides the overlay. When the overlay is not
     * attached, the call does nothing and the speed is left as it is.
     */
    public void stop() {
        if (isAttached()) {
            PlaybackController.getInstance().setSpeed(position, false);
            hide();
            if (animationView != null) {
                animationView.cancelAnimation();
            }
        }
    }

    @Override
    protected View createView() {
        View view = activity.getLayoutInflater().inflate(LayoutRes.overlaySpeedHint, null);
        container = view.findViewById(ViewIds.speedHintContainer);
        speedText = view.findViewById(ViewIds.speedHintText);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
        if (ScreenUtils.isPortrait(activity)) {
            params.topMargin = DensityUtils.dpToPx(activity, 100);
        } else {
            params.topMargin = DensityUtils.dpToPx(activity, 48);
        }
        container.setLayoutParams(params);
        ViewUtils.setBackground(container, createRoundedBackground());
        animationView = view.findViewById(ViewIds.speedHintAnimation);
        return view;
    }

    @Override
    protected Drawable createBackground() {
        int padding = DensityUtils.dpToPx(activity, 4);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        drawable.setCornerRadius(padding);
        return drawable;
    }


    protected Drawable createRoundedBackground() {
        int padding = DensityUtils.dpToPx(activity, 20);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xE61C1C1C);
        drawable.setCornerRadius(padding);
        return drawable;
    }

    public void start() {
        // Reads the speed before restoreSpeed() runs, so stop() can put back the speed that was
        // active beforehand.
        position = PlaybackController.getInstance().getPlaybackSpeed();
        PlaybackController.getInstance().restoreSpeed();
        // Must run before speedText is used: showAndSetUp() is what leads to createView(), which assigns
        // the views.
        showAndSetUp();
        // For example, an option of 2 gives "2x", which is then placed into speedHintFormat.
        String speed = SettingsManager.getInstance().getLongPressSpeedOption() + "x";
        speedText.setText(activity.getResources().getString(StringRes.speedHintFormat, speed));
        if (vibrator == null) {
            vibrator = VibratorUtils.getVibrator(activity);
        }
        if (animationView != null) {
            animationView.playAnimation();
        }
        vibrateIfAllowed();
    }

    public void vibrateIfAllowed() {
        if (isHintAllowed()) {
            VibratorUtils.vibrate(50, vibrator);
        }
    }
}
