/*
 * Plays slide-in and slide-out animations on the four edge views of a VideoOverlayView, loading
 * each animation on first use and reusing it afterwards. While the overlay has a controller, the
 * show calls do nothing and hideAll skips straight to the end step. Only the bottom slide-out
 * animation has this class as its listener. When it finishes, whether started by hideAll or by
 * hideBottomView, overlay.hideControls(false) is called. The other three edges finish without a
 * callback.
 */
package video.overlay;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.resources.AnimationRes;
import com.prisario.music.model.video.VideoOverlayView;

public class OverlayAnimator implements Animation.AnimationListener {

    private VideoOverlayView overlay;

    private Animation rightHideAnimation;
    private Animation topHideAnimation;
    private Animation leftHideAnimation;
    private Animation bottomHideAnimation;
    private Animation bottomShowAnimation;
    private Animation rightShowAnimation;
    private Animation topShowAnimation;
    private Animation leftShowAnimation;


    public OverlayAnimator(VideoOverlayView overlayView) {
        this.overlay = overlayView;
    }

    /**
     * Cancels only the slide-out animations, and only those already loaded; running slide-in
     * animations are left alone.
     */
    public void cancelAnimations() {
        if (leftHideAnimation != null)
            leftHideAnimation.cancel();
        if (topHideAnimation != null)
            topHideAnimation.cancel();
        if (rightHideAnimation != null)
            rightHideAnimation.cancel();
        if (bottomHideAnimation != null)
            bottomHideAnimation.cancel();
    }

    /**
     * Clears whatever animation each edge view holds, whether slide-in or slide-out.
     */
    public void clearAnimations() {
        overlay.getLeftView().clearAnimation();
        overlay.getTopView().clearAnimation();
        overlay.getRightView().clearAnimation();
        overlay.getBottomView().clearAnimation();
    }

    public void showBottomView() {
        // Unlike hideBottomView, this is skipped while the overlay has a controller.
        if (overlay.hasController()) return;
        if (bottomShowAnimation == null) {
            bottomShowAnimation = AnimationUtils.loadAnimation(overlay.getContext(), AnimationRes.bottomIn);
        }
        overlay.getBottomView().startAnimation(bottomShowAnimation);
    }

    public void hideBottomView() {
        if (bottomHideAnimation == null) {
            bottomHideAnimation = AnimationUtils.loadAnimation(overlay.getContext(), AnimationRes.bottomOut);
            // The listener is attached once, when the animation is created; hideAll reuses this
            // same instance, so both hide paths end in onAnimationEnd.
            bottomHideAnimation.setAnimationListener(this);
        }
        overlay.getBottomView().startAnimation(bottomHideAnimation);
    }

    public void showAll() {
        if (overlay.hasController()) return;
        if (leftShowAnimation == null) {
            leftShowAnimation = AnimationUtils.loadAnimation(overlay.getContext(), AnimationRes.leftIn);
        }
        overlay.getLeftView().startAnimation(leftShowAnimation);
        if (topShowAnimation == null) {
            topShowAnimation = AnimationUtils.loadAnimation(overlay.getContext(), AnimationRes.topIn);
        }
        overlay.getTopView().startAnimation(topShowAnimation);
        if (rightShowAnimation == null) {
            rightShowAnimation = AnimationUtils.loadAnimation(overlay.getContext(), AnimationRes.rightIn);
        }
        overlay.getRightView().startAnimation(rightShowAnimation);
        if (bottomShowAnimation == null) {
            bottomShowAnimation = AnimationUtils.loadAnimation(overlay.getContext(), AnimationRes.bottomIn);
        }
        overlay.getBottomView().startAnimation(bottomShowAnimation);
    }

    public void hideAll() {
        if (overlay.hasController()) {
            // With a controller present no animation plays, so the end step runs directly with a
            // null animation, which onAnimationEnd does not read.
            onAnimationEnd(null);
            return;
        }
        if (leftHideAnimation == null) {
            leftHideAnimation = AnimationUtils.loadAnimation(overlay.getContext(), AnimationRes.leftOut);
        }
        overlay.getLeftView().startAnimation(leftHideAnimation);
        if (topHideAnimation == null) {
            topHideAnimation = AnimationUtils.loadAnimation(overlay.getContext(), AnimationRes.topOut);
        }
        overlay.getTopView().startAnimation(topHideAnimation);
        if (rightHideAnimation == null) {
            rightHideAnimation = AnimationUtils.loadAnimation(overlay.getContext(), AnimationRes.rightOut);
        }
        overlay.getRightView().startAnimation(rightHideAnimation);
        if (bottomHideAnimation == null) {
            bottomHideAnimation = AnimationUtils.loadAnimation(overlay.getContext(), AnimationRes.bottomOut);
            bottomHideAnimation.setAnimationListener(this);
        }
        overlay.getBottomView().startAnimation(bottomHideAnimation);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Runs when the shared bottom slide-out finishes, or directly from hideAll; the animation
        // argument is not used.
        overlay.hideControls(false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
