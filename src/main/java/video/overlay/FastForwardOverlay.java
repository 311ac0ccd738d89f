package video.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.mediaplayer.view.OvalOverlayRightView;
import com.prisario.music.activity.video.VideoPlayActivity;

import app.concurrent.MainTaskHandler;
import app.music.util.SettingsManager;
import app.music.util.TimeFormatter;
import app.playback.PlaybackController;
import app.resources.ArrayIds;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.ViewIds;

import util.ToastUtils;

/**
 * Double-tap fast-forward hint: it adds up the seconds skipped across taps from the position at
 * the first tap, then fades out.
 */
public class FastForwardOverlay extends VideoOverlay {

    private TextView timeText;
    private View contentView;
    private ImageView iconView;
    private FrameLayout rootFrame;
    private OvalOverlayRightView overlayView;
    private AnimationDrawable animation;

    private ObjectAnimator fadeAnimator;
    private int tapCount = 0;
    private long startPosition = 0L;
    private boolean fastForwarding;
    /**
     * firstPress marks the start of a tap run; hide() resets it so the next run captures a fresh
     * start position.
     */
    private boolean firstPress = true;
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            fadeOut();
        }
    };
    private int stepSeconds = 10;

    public FastForwardOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    private void fadeOut() {
        fadeAnimator = ObjectAnimator.ofFloat(rootFrame, "alpha", 1.0F, 0.0F);
        fadeAnimator.setDuration(250);
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                if (animation != null) {
                    animation.stop();
                }
                hide();
            }

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                // Cleared when fading starts, not when it ends, so isFastForwarding() turns false
                // at once.
                fastForwarding = false;
            }
        });
        fadeAnimator.start();
    }

    public boolean forward() {
        showAndSetUp();
        if (fadeAnimator != null) {
            fadeAnimator.removeAllListeners();
            fadeAnimator.cancel();
        }
        fastForwarding = true;
        rootFrame.setAlpha(1.0F);

        // Returns false when the target would pass the end of the media, so the caller can skip
        // the seek.
        boolean returnValue = false;
        if (firstPress) {
            firstPress = false;
            startPosition = PlaybackController.getInstance().getProgress();
        }

        tapCount += 1;
        String speedText;
        // Compares start + step*taps*1000 ms to the duration, e.g. start 50000, step 10, 3 taps
        // gives 80000.
        if (startPosition + stepSeconds * tapCount * 1000 >= PlaybackController.getInstance().getCurrentMusic().getDuration()) {
            long remaining = PlaybackController.getInstance().getCurrentMusic().getDuration() - startPosition;
            speedText = "[+" + TimeFormatter.formatShortDuration(remaining) + "]";
            ToastUtils.showToast(activity, StringRes.fastForwardLimit);
            // Tap count restarts after hitting the limit; startPosition stays until hide().
            tapCount = 0;
        } else {
            speedText = "[+" + TimeFormatter.formatShortDuration(stepSeconds * tapCount * 1000) + "]";
            returnValue = true;
        }

        timeText.setText(speedText);
        if (animation != null) {
            animation.start();
        }
        // Each tap pushes the fade back to 600ms after the latest tap.
        MainTaskHandler.replaceDelayed("FastForwardOverlay", hideRunnable, 600);
        return returnValue;
    }

    public boolean isFastForwarding() {
        return fastForwarding;
    }

    @Override
    public void showAndSetUp() {
        super.showAndSetUp();
    }

    @Override
    protected View createView() {
        contentView = activity.getLayoutInflater().inflate(LayoutRes.overlayFastForward, null);
        timeText = contentView.findViewById(ViewIds.fastForwardTime);
        iconView = contentView.findViewById(ViewIds.fastForwardIcon);
        overlayView = contentView.findViewById(ViewIds.fastForwardOval);
        rootFrame = contentView.findViewById(ViewIds.fastForwardFrame);
        animation = (AnimationDrawable) iconView.getBackground();
        // The step comes from the settings index when the view is built.
        stepSeconds = activity.getResources().getIntArray(ArrayIds.seekStepSeconds)[SettingsManager.getInstance().getFastForwardTime()];
        return contentView;
    }

    @Override
    public void hide() {
        tapCount = 0;
        startPosition = 0L;
        firstPress = true;
        super.hide();
    }

    @Override
    protected Drawable createBackground() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    protected boolean consumesTouch() {
        return false;
    }

    @Override
    public boolean isAttached() {
        return super.isAttached();
    }

    public boolean onDoubleTap() {
        return forward();
    }

    public boolean isAnimating() {
        return isFastForwarding();
    }
}
