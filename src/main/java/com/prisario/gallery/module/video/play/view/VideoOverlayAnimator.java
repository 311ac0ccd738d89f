/*
 * Slides the overlay's four edge panels in and out with view animations. Each animation is loaded
 * from a slide resource on first use and kept in a field for reuse. The overlay calls
 * showAnimations or hideAnimations. When the bottom panel's hide animation ends, it calls back
 * into the overlay's hideControls(false), which makes the panels GONE. Left and right slide
 * directions swap when the overlay is laid out right-to-left.
 */
package com.prisario.gallery.module.video.play.view;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import res.Anims;

import util.ViewUtils;

public class VideoOverlayAnimator implements Animation.AnimationListener {

    /**
     * Each field stays null until its show or hide path first runs. The left/right direction is
     * chosen by the RTL check at that moment and then stays fixed for this animator's lifetime.
     */
    private Animation leftShowAnim, topShowAnim, rightShowAnim, bottomShowAnim;
    private Animation leftHideAnim, topHideAnim, rightHideAnim, bottomHideAnim;
    private final VideoOverlayView overlay;

    public VideoOverlayAnimator(VideoOverlayView overlay) {
        this.overlay = overlay;
    }

    /**
     * Cancels only the hide animations; running show animations are left alone. Fields still null
     * because no hide has happened yet are skipped.
     */
    public void cancelAll() {
        if (leftHideAnim != null) {
            leftHideAnim.cancel();
        }
        if (topHideAnim != null) {
            topHideAnim.cancel();
        }
        if (rightHideAnim != null) {
            rightHideAnim.cancel();
        }
        if (bottomHideAnim != null) {
            bottomHideAnim.cancel();
        }
    }

    /**
     * Detaches any animation from all four panels without touching their visibility; the overlay
     * does this before setting visibility directly.
     */
    public void clearAnimations() {
        overlay.getLeftView().clearAnimation();
        overlay.getTopView().clearAnimation();
        overlay.getRightView().clearAnimation();
        overlay.getBottomView().clearAnimation();
    }

    public void showAnimations() {
        // While the controller is attached, the edge panels are not slid in at all.
        if (overlay.isControllerAttached()) {
            return;
        }
        if (leftShowAnim == null) {
            if (!ViewUtils.isRtl(overlay)) {
                leftShowAnim = AnimationUtils.loadAnimation(overlay.getContext(), Anims.slideInFromLeft);
            } else {
                leftShowAnim = AnimationUtils.loadAnimation(overlay.getContext(), Anims.slideInFromRight);
            }
        }
        overlay.getLeftView().startAnimation(leftShowAnim);

        if (topShowAnim == null) {
            topShowAnim = AnimationUtils.loadAnimation(overlay.getContext(), Anims.slideInFromTop);
        }
        overlay.getTopView().startAnimation(topShowAnim);

        if (rightShowAnim == null) {
            if (!ViewUtils.isRtl(overlay)) {
                rightShowAnim = AnimationUtils.loadAnimation(overlay.getContext(), Anims.slideInFromRight);
            } else {
                rightShowAnim = AnimationUtils.loadAnimation(overlay.getContext(), Anims.slideInFromLeft);
            }
        }
        overlay.getRightView().startAnimation(rightShowAnim);

        if (bottomShowAnim == null) {
            bottomShowAnim = AnimationUtils.loadAnimation(overlay.getContext(), Anims.slideInFromBottom);
        }
        overlay.getBottomView().startAnimation(bottomShowAnim);
    }

    public void hideAnimations() {
        // With the controller attached there is no slide: control jumps straight to the
        // end-of-hide path, which hides the panels without animation.
        if (overlay.isControllerAttached()) {
            onAnimationEnd(null);
            return;
        }
        if (leftHideAnim == null) {
            if (!ViewUtils.isRtl(overlay)) {
                leftHideAnim = AnimationUtils.loadAnimation(overlay.getContext(), Anims.slideOutToLeft);
            } else {
                leftHideAnim = AnimationUtils.loadAnimation(overlay.getContext(), Anims.slideOutToRight);
            }
        }
        overlay.getLeftView().startAnimation(leftHideAnim);

        if (topHideAnim == null) {
            topHideAnim = AnimationUtils.loadAnimation(overlay.getContext(), Anims.slideOutToTop);
        }
        overlay.getTopView().startAnimation(topHideAnim);

        if (rightHideAnim == null) {
            if (!ViewUtils.isRtl(overlay)) {
                rightHideAnim = AnimationUtils.loadAnimation(overlay.getContext(), Anims.slideOutToRight);
            } else {
                rightHideAnim = AnimationUtils.loadAnimation(overlay.getContext(), Anims.slideOutToLeft);
            }
        }
        overlay.getRightView().startAnimation(rightHideAnim);

        if (bottomHideAnim == null) {
            bottomHideAnim = AnimationUtils.loadAnimation(overlay.getContext(), Anims.slideOutToBottom);
            // The listener is set once, at creation, and only on the bottom animation, so one hide
            // triggers a single end callback rather than four.
            bottomHideAnim.setAnimationListener(this);
        }
        overlay.getBottomView().startAnimation(bottomHideAnim);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        overlay.hideControls(false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
