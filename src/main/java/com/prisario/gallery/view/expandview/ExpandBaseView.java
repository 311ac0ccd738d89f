/*
 * Wraps a GalleryRecyclerView in a pull-to-expand frame. When the list is already at its top, or
 * at its bottom after showBottom(true), a drag past the touch slop is claimed. That drag grows a
 * header or bottom view and shifts the list by the same amount. The drag height is kept in
 * lastHeight and mapped to expandState, and on release moveUp animates it either back to zero or
 * to exactly expandViewHeight. Subclasses supply both edge views, and setChildView must be called
 * before touches arrive, since the scroll checks and translation use mChildView. A bound
 * ViewPager2 has its own swiping switched off while a drag is in progress.
 */
package com.prisario.gallery.view.expandview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;

import app.util2.DensityUtils;

/**
 * Subclass hooks are called during construction and inflation: getTopExpandView runs inside this
 * constructor, before subclass field initializers, and getBottomExpandView runs in
 * onFinishInflate.
 */
public abstract class ExpandBaseView extends FrameLayout {

    /**
     * States in order of drag progress: REGAINED means the active edge view has zero height,
     * EXPANDING means it is between zero and expandViewHeight, EXPANDED means it has reached
     * expandViewHeight or been set open by playAnimation.
     */
    public static final int REGAINED = 0;
    public static final int EXPANDING = 1;
    public static final int EXPANDED = 2;
    protected int expandState = REGAINED;
    private final int mTouchSlop;
    /**
     * Raw screen Y of the last handled event, shared by onInterceptTouchEvent and onTouchEvent so
     * the drag delta carries across the hand-off between them.
     */
    private int lastY;
    /**
     * Current height in pixels of whichever edge view is active; doMovement clamps it at zero but
     * sets no upper bound during a drag.
     */
    protected int lastHeight;
    /**
     * False drives the header and pulls at the list's top; true drives the bottom view and pulls
     * at the list's bottom. It is changed only through showBottom.
     */
    private boolean showBottom;
    protected GalleryRecyclerView mChildView;
    protected View expandHeaderView;
    protected View expandBottomView;
    /**
     * Both animators are used for their timing: their update listeners read the animated fraction
     * and resize the active edge view themselves.
     */
    protected ObjectAnimator headerAnim;
    protected ObjectAnimator bottomAnim;
    private ViewPager2 mViewPager;
    private boolean isExpandEnabled = true;
    /**
     * Open height and the threshold between EXPANDING and EXPANDED: 30dp in pixels, for example
     * 90px at density 3.
     */
    protected int expandViewHeight;

    public ExpandBaseView(@NonNull Context context) {
        this(context, null);
    }

    public ExpandBaseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        expandViewHeight = DensityUtils.dp2px(getContext(), 30.0f);
        initExpandHeaderView();
        initAnimator();
    }


    /**
     * True when the list cannot scroll any further toward the active edge, which is the condition
     * for starting an expand drag.
     */
    public boolean canScroll() {
        if (showBottom) {
            return !mChildView.canScrollVertically(1);
        } else {
            return !mChildView.canScrollVertically(-1);
        }
    }

    private void checkMoveState() {
        if (lastHeight < expandViewHeight) {
            if (expandState != EXPANDING) {
                setExpandState(EXPANDING);
            }
        } else {
            if (expandState != EXPANDED) {
                setExpandState(EXPANDED);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        expandBottomView = getBottomExpandView();
        // Created with expandViewHeight and then zeroed so the bottom view starts collapsed;
        // BOTTOM gravity makes it grow upward from the lower edge.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, expandViewHeight);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.height = 0;
        addView(expandBottomView, layoutParams);
    }

    protected abstract View getBottomExpandView();

    protected abstract View getTopExpandView();

    /**
     * Applies half of the finger movement, so a 40px drag changes the height by 20px. A downward
     * move (positive offsetY) grows the header, while an upward move (negative) grows the bottom
     * view, hence the flipped sign. Steps are dropped while a settle animation runs.
     */
    private void doMovement(float offsetY) {
        if (headerAnim.isRunning() || bottomAnim.isRunning()) {
            return;
        }
        if (showBottom) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) expandBottomView.getLayoutParams();
            lastHeight = (int) Math.max(0, lastHeight - offsetY * 0.5);
            checkMoveState();
            layoutParams.height = lastHeight;
            mChildView.setTranslationY(-lastHeight);
            expandBottomView.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) expandHeaderView.getLayoutParams();
            lastHeight = (int) Math.max(0, lastHeight + offsetY * 0.5);
            checkMoveState();
            layoutParams.height = lastHeight;
            mChildView.setTranslationY(lastHeight);
            expandHeaderView.setLayoutParams(layoutParams);
        }
        // Stops the pager from turning pages while the finger drags an edge view; moveUp turns its
        // input back on at release.
        if (mViewPager != null && mViewPager.isUserInputEnabled()) {
            mViewPager.setUserInputEnabled(false);
        }
        invalidate();
    }

    @Keep
    public void setPercent(float percent) {
    }

    private void initAnimator() {
        headerAnim = ObjectAnimator.ofFloat(this, "percent", 0.0f, 1.0f);
        headerAnim.addUpdateListener(animation -> {
            float value = (Float) animation.getAnimatedValue();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) expandHeaderView.getLayoutParams();
            // Each frame works from the current height. REGAINED removes the fraction value of
            // what is left: 60px at value 0.5 becomes 30px, and value 1.0 always reaches 0.
            // EXPANDED closes the gap to expandViewHeight the same way, reaching it exactly at
            // 1.0.
            switch (expandState) {
                case REGAINED:
                    layoutParams.height = layoutParams.height - (int) (layoutParams.height * value);
                    break;
                case EXPANDED:
                    layoutParams.height = layoutParams.height - (int) (value * (layoutParams.height - expandViewHeight));
                    break;
                default:
                    break;
            }
            mChildView.setTranslationY(layoutParams.height);
            expandHeaderView.setLayoutParams(layoutParams);
            // Reaching zero finishes the collapse through resetView; otherwise lastHeight follows
            // the animation so a later drag starts from the shown height.
            if (layoutParams.height == 0) {
                resetView();
            } else {
                lastHeight = layoutParams.height;
            }
        });
        // Runs from 1 to 0, so the listener uses 1 - value to get the same 0-to-1 progress as the
        // header animator.
        bottomAnim = ObjectAnimator.ofFloat(this, "percent", 1.0f, 0.0f);
        bottomAnim.addUpdateListener(animation -> {
            float value = (Float) animation.getAnimatedValue();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) expandBottomView.getLayoutParams();
            switch (expandState) {
                case REGAINED:
                    layoutParams.height = layoutParams.height - (int) (layoutParams.height * (1 - value));
                    break;
                case EXPANDED:
                    layoutParams.height = layoutParams.height - (int) ((1 - value) * (layoutParams.height - expandViewHeight));
                    break;
                default:
                    break;
            }
            mChildView.setTranslationY(-layoutParams.height);
            expandBottomView.setLayoutParams(layoutParams);
            if (layoutParams.height == 0) {
                resetView();
            } else {
                lastHeight = layoutParams.height;
            }
        });
    }

    private void initExpandHeaderView() {
        expandHeaderView = getTopExpandView();
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, expandViewHeight);
        layoutParams.height = 0;
        addView(expandHeaderView, layoutParams);
        lastHeight = 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, returning false lets the gesture pass through untouched.
        if (!isExpandEnabled) {
            return false;
        }
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                doMovement(y - lastY);
                lastY = y;
                return true;
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveUp();
                break;
            default:
                break;
        }
        // Returning true for the down event keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isExpandEnabled) {
            return false;
        }
        int y = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves within the touch slop are left to the list; lastY is not advanced, so the
                // slop is measured from the down position.
                if (Math.abs(y - lastY) < mTouchSlop) {
                    return false;
                }
                // The gesture is claimed only when the finger moves away from the active edge
                // while the list is already at it: upward at the bottom, downward at the top. Any
                // other move past the slop collapses an open edge view and leaves the event to the
                // list.
                if (showBottom) {
                    if (y < lastY && canScroll()) {
                        return true;
                    }
                    if (expandState == EXPANDED) {
                        regainView();
                    }
                } else {
                    if (y > lastY && canScroll()) {
                        return true;
                    }
                    if (expandState == EXPANDED) {
                        regainView();
                    }
                }
                lastY = y;
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * A release below expandViewHeight snaps back over 500ms, and one that reached it settles to
     * exactly expandViewHeight over 300ms.
     */
    private void moveUp() {
        if (headerAnim.isRunning() | bottomAnim.isRunning()) {
            return;
        }
        if (expandState == EXPANDING) {
            playAnimation(500, REGAINED);
        } else if (expandState == EXPANDED) {
            playAnimation(300, EXPANDED);
        }
        if (mViewPager != null) mViewPager.setUserInputEnabled(true);
    }

    public void regainView() {
        // Posted rather than started at once, so showBottom is read only when it runs; after
        // showBottom switches sides, it acts on the newly active edge view.
        new Handler().post(() -> playAnimation(300, REGAINED));
    }

    /**
     * Clears only the active edge view and not mChildView's translation, which the animation frame
     * calling this has already set to zero.
     */
    protected void resetView() {
        expandState = REGAINED;
        if (showBottom) {
            lastHeight = 0;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) expandBottomView.getLayoutParams();
            layoutParams.height = 0;
            expandBottomView.setLayoutParams(layoutParams);
        } else {
            lastHeight = 0;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) expandHeaderView.getLayoutParams();
            layoutParams.height = 0;
            expandHeaderView.setLayoutParams(layoutParams);
        }
        invalidate();
    }

    protected void setExpandState(int expandState) {
        this.expandState = expandState;
    }

    /**
     * The target state is set before starting because the update listener picks collapsing or
     * opening from expandState on every frame; a call during a running animation only changes that
     * target.
     */
    protected void playAnimation(int duration, int expandState) {
        this.expandState = expandState;
        if (showBottom) {
            if (!bottomAnim.isRunning()) {
                bottomAnim.start();
                bottomAnim.setDuration(duration);
            }
        } else {
            if (!headerAnim.isRunning()) {
                headerAnim.start();
                headerAnim.setDuration(duration);
            }
        }
    }

    public int getExpandState() {
        return expandState;
    }

    public void setChildView(GalleryRecyclerView childView) {
        this.mChildView = childView;
    }

    /**
     * Toggling in either direction collapses any open edge view.
     */
    public void setExpandEnabled(boolean expandEnabled) {
        if (isExpandEnabled == expandEnabled) {
            return;
        }
        isExpandEnabled = expandEnabled;
        regainView();
    }

    public boolean isExpandEnabled() {
        return isExpandEnabled;
    }

    public void bindWithViewPager(ViewPager2 viewPager2) {
        mViewPager = viewPager2;
    }

    /**
     * Switching sides zeroes both edge views and lastHeight so no height carries over; calling
     * with the current value only queues the collapse.
     */
    public void showBottom(boolean show) {
        regainView();
        if (showBottom != show) {
            showBottom = show;
            lastHeight = 0;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) expandBottomView.getLayoutParams();
            layoutParams.height = 0;
            expandBottomView.setLayoutParams(layoutParams);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) expandHeaderView.getLayoutParams();
            params.height = 0;
            expandHeaderView.setLayoutParams(params);
        }
    }
}
