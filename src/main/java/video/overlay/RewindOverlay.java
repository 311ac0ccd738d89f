/*
 * Shows the running total of a burst of rewind presses over the left side of the video. Each
 * rewind call shows the overlay, adds one step of stepSeconds to the total, shows it as "[-time]"
 * and returns whether the total is still before the start of playback. Each press reschedules a
 * 250 ms fade 600 ms later, the fade's end calls hide, and hide clears the burst state so the next
 * press starts a new burst. stepSeconds is 10 until createView replaces it with the entry the
 * fast-forward setting selects in a resource array.
 */
package video.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.mediaplayer.view.OvalOverlayLeftView;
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
 * 顯示回退的連續請求和時間
 */
public class RewindOverlay extends VideoOverlay {
    private ImageView iconView;
    private View rootView;
    private AnimationDrawable frameAnimation;
    private TextView timeText;
    private ObjectAnimator fadeAnimator;
    private int stepSeconds;
    private FrameLayout frameLayout;
    private OvalOverlayLeftView ovalView;
    /**
     * True from a press until the fade starts, and read through isRewinding and isAnimating.
     */
    private boolean rewinding;
    /**
     * pressCount, remainingMs and firstPress describe the current burst and are reset together in
     * hide.
     */
    private int pressCount = 0;
    private long remainingMs = 0L;
    private boolean firstPress = true;
    /**
     * Posted by rewind after each press, so the fade begins only after 600 ms without a new press.
     */
    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            animateFadeOut();
        }
    };

    public RewindOverlay(VideoPlayActivity activity) {
        super(activity);
        stepSeconds = 10;
    }

    /**
     * Fades the frame from opaque to transparent over 250 ms. rewinding is cleared at the start of
     * the fade, and at the end the frame animation stops and the overlay hides.
     */
    private void animateFadeOut() {
        fadeAnimator = ObjectAnimator.ofFloat(frameLayout, "alpha", new float[]{1.0f, 0.0f});
        fadeAnimator.setDuration(250L);
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (frameAnimation != null) {
                    frameAnimation.stop();
                }
                RewindOverlay.this.hide();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                rewinding = false;
            }
        });
        fadeAnimator.start();
    }

    public boolean rewind() {
        // Each press shows the overlay again, cancels a fade that is still running (its end would
        // hide the overlay and reset the burst) and resets alpha.
        showAndSetUp();
        if (fadeAnimator != null) {
            fadeAnimator.removeAllListeners();
            fadeAnimator.cancel();
        }
        rewinding = true;
        frameLayout.setAlpha(1.0f);
        boolean canRewind;
        StringBuilder timeStr;
        // The first press of a burst stores the playback position, and every later step is
        // measured from it. Later presses remove the fade still pending on rootView.
        if (firstPress) {
            firstPress = false;
            remainingMs = PlaybackController.getInstance().getProgress();
            canRewind = true;
        } else {
            canRewind = true;
            if (hideTask != null) {
                rootView.removeCallbacks(hideTask);
            }
        }
        pressCount++;
        // With a stored position of 25000 ms and 10 s steps, press 1 leaves 15000 ms and shows 10
        // s, and press 2 leaves 5000 ms and shows 20 s. Press 3 would reach -5000 ms, so it
        // returns false, shows the full 25 s and raises the at-start toast.
        if (remainingMs - (stepSeconds * pressCount * 1000) <= 0L) {
            canRewind = false;
            timeStr = new StringBuilder("[");
            timeStr.append("-");
            timeStr.append(TimeFormatter.formatShortDuration(remainingMs));
            timeStr.append("]");
            ToastUtils.show(activity, StringRes.rewindAtStart);
        } else {
            timeStr = new StringBuilder("[");
            timeStr.append("-");
            timeStr.append(TimeFormatter.formatShortDuration(stepSeconds * pressCount * 1000));
            timeStr.append("]");
        }
        timeText.setText(timeStr.toString());
        if (frameAnimation != null) {
            frameAnimation.start();
        }
        // The fade is scheduled under a fixed tag, 600 ms after this press.
        MainTaskHandler.replaceDelayed("RewindOverlay", hideTask, 600L);
        return canRewind;
    }

    public boolean isRewinding() {
        return rewinding;
    }

    @Override
    public void showAndSetUp() {
        super.showAndSetUp();
    }

    @Override
    protected View createView() {
        rootView = activity.getLayoutInflater().inflate(LayoutRes.rewindOverlay, null);
        timeText = rootView.findViewById(ViewIds.rewindTime);
        iconView = rootView.findViewById(ViewIds.rewindIcon);
        ovalView = rootView.findViewById(ViewIds.rewindOval);
        frameAnimation = (AnimationDrawable) iconView.getBackground();
        frameLayout = rootView.findViewById(ViewIds.rewindFrame);
        // The fast-forward setting is used as an index into the step array, so it must stay within
        // that array's length.
        stepSeconds = activity.getResources().getIntArray(ArrayIds.rewindSteps)[SettingsManager.getInstance().getFastForwardTime()];
        return rootView;
    }

    @Override
    public void hide() {
        // The burst state is cleared before the base hide, so a press after any hide, whether from
        // the fade or from elsewhere, reads the position again.
        pressCount = 0;
        remainingMs = 0L;
        firstPress = true;
        super.hide();
    }

    /**
     * 背景完全透明
     */
    @Override
    protected Drawable createBackground() {
        // A fully transparent background, so the video stays visible around the indicator.
        return new ColorDrawable(0x00000000);
    }

    @Override
    protected boolean consumesTouch() {
        // Returns false so the overlay does not claim touches over the video.
        return false;
    }

    public boolean onDoubleTap() {
        return rewind();
    }

    public boolean isAnimating() {
        return isRewinding();
    }
}
