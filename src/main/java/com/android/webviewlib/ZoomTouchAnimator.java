/*
 * Plays a synthetic single-pointer vertical drag on a CustomWebView, held at the horizontal
 * centre, by feeding it motion events from a 200 ms value animation. Starting an animation sends
 * ACTION_DOWN at half the view height and blocks user touches through touchAllowed. Each frame
 * then sends ACTION_MOVE at the animated fraction of the height, and the end sends ACTION_CANCEL
 * and lets touches through again.
 */
package com.android.webviewlib;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.view.MotionEvent;

public class ZoomTouchAnimator implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    /**
     * Shared by all events of one gesture, so the view treats them as a single stream; it is set
     * anew at each animation start.
     */
    private long downTime;

    private ValueAnimator zoomInAnimator;
    private ValueAnimator zoomOutAnimator;
    private CustomWebView webView;

    ZoomTouchAnimator(CustomWebView webView) {
        this.webView = webView;
        initAnimators();
    }

    private void cancelAnimators() {
        if (zoomInAnimator != null && zoomInAnimator.isRunning()) {
            zoomInAnimator.cancel();
        }
        if (zoomOutAnimator != null && zoomOutAnimator.isRunning()) {
            zoomOutAnimator.cancel();
        }
    }

    private void releaseAnimators() {
        if (zoomInAnimator != null) {
            zoomInAnimator.removeAllUpdateListeners();
            zoomInAnimator.removeAllListeners();
        }
        if (zoomOutAnimator != null) {
            zoomOutAnimator.removeAllUpdateListeners();
            zoomOutAnimator.removeAllListeners();
        }
    }

    private void dispatchTouch(int action, float multiple) {
        webView.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, webView.getWidth() / 2, multiple * ((float) webView.getHeight()), 0));
    }

    private void initAnimators() {
        cancelAnimators();
        releaseAnimators();
        // Values are fractions of the view height: with a height of 1000 px, zoomIn drags from y
        // 500 to y 1250 and zoomOut from 500 to -250.
        zoomInAnimator = ValueAnimator.ofFloat(0.5f, 1.25f);
        zoomInAnimator.addListener(this);
        zoomInAnimator.addUpdateListener(this);
        zoomInAnimator.setDuration(200);
        zoomOutAnimator = ValueAnimator.ofFloat(0.5f, -0.25f);
        zoomOutAnimator.addListener(this);
        zoomOutAnimator.addUpdateListener(this);
        zoomOutAnimator.setDuration(200);
    }

    /**
     * Cancelling a running animation first still reaches onAnimationEnd, because
     * ValueAnimator.cancel calls it. The previous gesture therefore gets its ACTION_CANCEL and
     * touches are re-enabled before the new ACTION_DOWN.
     */
    public void zoomOut() {
        cancelAnimators();
        zoomOutAnimator.start();
    }

    public void zoomIn() {
        cancelAnimators();
        zoomInAnimator.start();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The closing event is placed at the last animated value, which is wherever a cancel
        // stopped the animation.
        dispatchTouch(MotionEvent.ACTION_CANCEL, (Float) ((ValueAnimator) animation).getAnimatedValue());
        webView.touchAllowed = true;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
        downTime = SystemClock.uptimeMillis();
        webView.touchAllowed = false;
        dispatchTouch(MotionEvent.ACTION_DOWN, 0.5f);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animation.isRunning()) {
            dispatchTouch(MotionEvent.ACTION_MOVE, (Float) animation.getAnimatedValue());
        }
    }
}
