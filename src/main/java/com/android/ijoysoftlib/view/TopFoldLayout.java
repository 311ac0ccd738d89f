/*
 * Resizes the first child, a fold view, by vertical drags, from zero up to maxFoldHeight pixels
 * above a scrolling child, and snaps it fully open or shut when the finger lifts.
 * onInterceptTouchEvent picks both children on ACTION_DOWN. It takes over a gesture only after the
 * gesture moves more than ten pixels in a direction the scrolling child cannot handle itself.
 * onTouchEvent then changes the fold height by each move's delta. The two handlers share downY,
 * lastY and dragging, so onTouchEvent relies on the down event having passed through interception
 * first. A release at an in-between height runs a 200 ms linear animation to 0 or maxFoldHeight.
 */
package com.android.ijoysoftlib.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import app.util2.DensityUtils;
import util.Logger;

//TODO 超过折叠高度的overscroll效果

public class TopFoldLayout extends LinearLayout {
    private float downY;
    private float lastY;
    private float overScrollY;
    /**
     * This value is used directly as a layout height, so it is in pixels, not dp.
     */
    private float maxFoldHeight = 144.0F;
    private boolean dragging = false;
    private View scrollView;
    private View foldView;

    private ValueAnimator expandAnimator;
    private ValueAnimator collapseAnimator;
    /**
     * Any value of 0 or below selects the last child as the scrolling view, so index 0 also
     * selects the last child.
     */
    private int childScrollViewIndex = -1;
    private int minFoldHeight;

    public TopFoldLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopFoldLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        minFoldHeight = DensityUtils.dp2px(context, 75.0F);
    }

    private void animateCollapse(float startHeight) {
        // Stops a running expansion so that two animators do not write the fold height in the same
        // frames.
        if (expandAnimator != null && expandAnimator.isRunning()) {
            expandAnimator.cancel();
        }
        collapseAnimator = ValueAnimator.ofFloat(startHeight, 0.0f);
        collapseAnimator.setDuration(200L);
        collapseAnimator.setInterpolator(new LinearInterpolator());
        collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentHeight = (float) animation.getAnimatedValue();
                setFoldViewHeight(currentHeight);
            }
        });
        collapseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End and cancel both pin the height to exactly 0, so the fold finishes fully
                // closed even if the last animated frame fell short.
                setFoldViewHeight(0.0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setFoldViewHeight(0.0f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        collapseAnimator.start();
    }

    private void animateExpand(float startHeight) {
        // Mirrors animateCollapse: it cancels a running collapse, then animates to maxFoldHeight
        // and pins that height on end or cancel.
        if (collapseAnimator != null && collapseAnimator.isRunning()) {
            collapseAnimator.cancel();
        }
        expandAnimator = ValueAnimator.ofFloat(startHeight, maxFoldHeight);
        expandAnimator.setDuration(200L);
        expandAnimator.setInterpolator(new LinearInterpolator());
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentHeight = (float) animation.getAnimatedValue();
                setFoldViewHeight(currentHeight);
            }
        });
        expandAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setFoldViewHeight(maxFoldHeight);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setFoldViewHeight(maxFoldHeight);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        expandAnimator.start();
    }

    private boolean shouldStartFold(MotionEvent event) {
        // The distance is measured from the down point, not the last move, so the ten-pixel
        // threshold covers the whole gesture so far. For example, a down at 300 and a move at 285
        // give -15, which counts as an upward drag.
        final float distanceY = event.getY() - this.downY;
        float scroll = 10.0F;
        Logger.log("TestUserLog", "distanceY = " + distanceY);
        if (distanceY < -scroll) {
            // Upward: fold while there is fold height left to shrink, or when the scrolling child
            // cannot scroll either way, as when its content fits.
            return this.foldView.getHeight() != 0 || (!this.scrollView.canScrollVertically(-1) && !this.scrollView.canScrollVertically(1));
        }
        if (distanceY > scroll) {
            // Downward: fold only once the scrolling child is at its top and cannot scroll up any
            // further.
            return !this.scrollView.canScrollVertically(-1);
        }

        return false;
    }

    private void setFoldViewHeight(float height) {
        ViewGroup.LayoutParams foldParams = foldView.getLayoutParams();
        // The cast truncates, so 72.9 becomes 72, and setting the params requests a new layout.
        foldParams.height = (int) height;
        foldView.setLayoutParams(foldParams);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        minFoldHeight = DensityUtils.dp2px(getContext(), 75.0F);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean shouldIntercept = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.dragging = false;
                // Both children are looked up again on each down, so child changes between
                // gestures are picked up.
                foldView = getChildAt(0);
                scrollView = getChildAt(this.childScrollViewIndex <= 0 ? getChildCount() - 1 : this.childScrollViewIndex);

                this.downY = event.getY();
                this.lastY = this.downY;

                shouldIntercept = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // 先判断垂直移动的距离，避免在滑动scrollview过程中误触foldlayout。
                if (!this.dragging) {
                    // This check runs only until it turns true, and the flag then stays set for
                    // the rest of the gesture until ACTION_UP clears it.
                    this.dragging = shouldStartFold(event);
                }

                if (this.dragging) {
                    lastY = event.getY();
                    // dragging =true的第一次move时第一个scrollview不会收到，
                    // 需要设置shouldIntercept=true并且记录lastY
                    return shouldIntercept = true;
                } else {
                    lastY = event.getY();
                }
                shouldIntercept = false;
                break;
            case MotionEvent.ACTION_UP:
                // 对scrollview的点击事件需要返回false交由scrollview处理，否则scrollview的item将得不到点击事件。
                // 附加：针对up时需要reset标记位到initial状态。
                this.dragging = false;
                shouldIntercept = false;
                break;
            default:
                shouldIntercept = false;
                break;
        }
        // When nothing here intercepts, the ViewGroup default decides.
        return shouldIntercept || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 在OnInterceptTouchEvent中完成初始化，这里不重复做。
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.dragging) {
                    // The delta is taken since the previous move, so each event adds only its own
                    // movement to the height.
                    final float dy = event.getY() - this.lastY;
                    float currentHeight = this.foldView.getHeight();

                    if (dy < 0) {        //向上滑
                        if (currentHeight > 0) {
                            // The height is clamped at 0: a fold of 30 with a dy of -50 gives
                            // max(-20, 0) = 0.
                            currentHeight = Math.max(currentHeight + dy, 0);
                            setFoldViewHeight(currentHeight);

                        }
                    } else {    //向下滑
                        if (currentHeight < maxFoldHeight) {
                            // The height is clamped at the maximum: 100 plus 60 with a maximum of
                            // 144 gives 144.
                            float newHeight = Math.min(currentHeight + dy, maxFoldHeight);
                            setFoldViewHeight(newHeight);
                        } else {
                            if (overScrollY == 0) {
                                // Records the Y where dragging past the full height began;
                                // ACTION_UP and ACTION_CANCEL reset it to 0.
                                overScrollY = event.getY();
                            }
                        }
                    }
                    this.lastY = event.getY();
                    return true;
                } else {
                    this.lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                overScrollY = 0;
                performClick();
                // A fold that is not visible is left as it is. Only partial heights snap: with the
                // default 144, a height of 72 collapses while 73 expands.
                if (this.foldView.getVisibility() == View.VISIBLE) {
                    float currentHeight = this.foldView.getHeight();
                    if (currentHeight != 0.0f && currentHeight != maxFoldHeight) {
                        if (currentHeight <= maxFoldHeight / 2) {
                            animateCollapse(currentHeight);
                        } else {
                            animateExpand(currentHeight);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                overScrollY = 0;
                break;
            default:
                break;
        }
        // Moves made while not dragging, and up and cancel events, fall through to the
        // LinearLayout's default handling.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setChildScrollViewIndex(int index) {
        this.childScrollViewIndex = index;
    }

    public void setOnFoldHeightChangeListener(OnFoldHeightChangeListener listener) {
    }

    public interface OnFoldHeightChangeListener {
    }

}
