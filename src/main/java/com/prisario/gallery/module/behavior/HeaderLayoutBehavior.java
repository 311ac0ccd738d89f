/*
 * Drives a collapsible header above a content view inside a CoordinatorLayout, moving both with
 * translationY instead of a new layout. The behavior sits on the content view and depends on the
 * view whose id is IdRes.headerLayout. Once that view's height is known, it keeps weak references
 * to both views and pushes the content down by that height. Vertical touch scrolls then slide the
 * header between -headerHeight and 0 and the content between 0 and headerHeight. Each scroll
 * reports the content offset to a scroll listener, and a coarse state is reported when the scroll
 * stops. setExpanded moves the header to either end, optionally through a reused ValueAnimator
 * whose updates this class receives.
 */
package com.prisario.gallery.module.behavior;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import app.res.IdRes;

import java.lang.ref.WeakReference;

import listener.OnStateChangeListener;

import scroll.OnScrollListener;

public class HeaderLayoutBehavior extends CoordinatorLayout.Behavior<View>
        implements ValueAnimator.AnimatorUpdateListener {
    public static int STATE_HIDDEN = 0;
    public static int STATE_DRAGGING = 1;
    public static int STATE_SHOWN = 2;

    private View getHeader() {
        return headerRef != null ? headerRef.get() : null;
    }

    private void setTranslation(View view, int y) {
        view.setTranslationY(y);
    }

    /**
     * Keeps the content just under the header: with headerHeight 120, a header at -40 puts the
     * content at 80.
     */
    private void setContentTranslation(int headerY) {
        View contentView = contentRef != null ? contentRef.get() : null;
        if (contentView != null) {
            contentView.setTranslationY(headerY + headerHeight);
        }
    }

    /**
     * Weak references, so the behavior does not keep the views alive. Both stay null until
     * onDependentViewChanged sees a non-zero height, and until then every method that needs the
     * header does nothing.
     */
    private WeakReference<View> headerRef;
    private WeakReference<View> contentRef;
    private int headerHeight;
    private ValueAnimator animator;
    private boolean scrollEnabled = true;
    private OnStateChangeListener stateListener;
    private OnScrollListener scrollListener;

    public HeaderLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStateListener(OnStateChangeListener listener) {
        this.stateListener = listener;
    }

    /**
     * Needs the header to be recorded first. The animator is created once with a 180 ms duration
     * and reused. setIntValues restarts it from the header's current position, so a call made
     * mid-animation continues from wherever the header is.
     */
    public void setExpanded(boolean expanded, boolean animate) {
        View headerView = getHeader();
        if (headerView == null)
            return;

        int start = (int) headerView.getTranslationY();
        int end = expanded ? 0 : -headerHeight;
        if (start != end) {
            if (animate) {
                if (animator == null) {
                    animator = new ValueAnimator();
                    animator.setDuration(180);
                    animator.addUpdateListener(this);
                }
                animator.setIntValues(start, end);
                animator.start();
            } else {
                setTranslation(headerView, end);
                setContentTranslation(end);
            }
        }
    }

    public void setScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * progress is the content's translation in pixels, from 0 to headerHeight, not a fraction.
     */
    public void onScrollProgress(float progress) {
        if (scrollListener != null) {
            scrollListener.onScrolled(progress);
        }
    }


    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        return dependency.getId() == IdRes.headerLayout;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        View headerView = getHeader();
        if (headerView != null) {
            setTranslation(headerView, (Integer) animation.getAnimatedValue());
            setContentTranslation((Integer) animation.getAnimatedValue());
        }
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Acts only when the header's height differs from the one recorded, which starts at 0.
        // Repeated layout passes at the same height therefore leave any scroll offset alone, while
        // a new height resets the content to sit fully below the header. Returning true tells the
        // parent that the child's position changed.
        if (headerHeight != dependency.getHeight()) {
            headerRef = new WeakReference<>(dependency);
            contentRef = new WeakReference<>(child);
            child.setTranslationY(headerHeight = dependency.getHeight());
        }
        return true;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child,
                                  @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        if (!scrollEnabled) {
            consumed[1] = 0;
            return;
        }

        View headerView = getHeader();
        if (headerView != null) {
            float bottom = -headerHeight;
            float hy = headerView.getTranslationY();
            float cy = child.getTranslationY();
            // Positive dy scrolls the content toward its end: the header rises by dy until it
            // reaches -headerHeight, and the content rises until it reaches 0. With headerHeight
            // 120, cy 30 and dy 50, the content stops at 0 and only 30 is consumed, leaving 20 for
            // the scrolling child.
            if (dy > 0) {
                float ny = hy - dy;
                setTranslation(headerView, (int) (ny < bottom ? bottom : ny));
                ny = cy - dy;
                if (ny < 0) {
                    consumed[1] = (int) cy;
                    ny = 0;
                } else {
                    consumed[1] = dy;
                }
                child.setTranslationY(ny);
                onScrollProgress(ny);
            } else {
                // scrolling up
                float ny = hy - dy;
                setTranslation(headerView, (int) (ny >= 0 ? 0 : ny));
                // This runs before the child scrolls, so the header returns at once. With
                // headerHeight 120, cy 100 and dy -30, the content would pass 120, so it is
                // clamped there and nothing is reported consumed. Otherwise all of dy is consumed.
                ny = cy - dy;
                if (ny > headerHeight) {
                    consumed[1] = 0;
                    ny = headerHeight;
                } else {
                    consumed[1] = dy;
                }
                child.setTranslationY(ny);
                onScrollProgress(ny);
            }
        }
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child,
                                       @NonNull View directTargetChild, @NonNull View target,
                                       int axes, int type) {
        // Only touch-driven vertical scrolls are taken, so flings that continue after the finger
        // lifts (TYPE_NON_TOUCH) never move the header.
        return (type == ViewCompat.TYPE_TOUCH) && scrollEnabled && (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child,
                                   @NonNull View target, int type) {
        if (stateListener != null) {
            // The state comes from the content's offset: exactly headerHeight reports
            // STATE_HIDDEN, exactly 0 reports STATE_SHOWN, and anything between reports
            // STATE_DRAGGING. The headerHeight > 0 test stops an unmeasured header from treating
            // an offset of 0 as hidden.
            if (headerHeight > 0 && child.getTranslationY() == headerHeight) {
                stateListener.onStateChanged(STATE_HIDDEN);
            } else {
                if (child.getTranslationY() == 0) {
                    stateListener.onStateChanged(STATE_SHOWN);
                } else {
                    stateListener.onStateChanged(STATE_DRAGGING);
                }
            }
        }
    }

    /**
     * These two setters forward to setStateListener and setScrollListener, so either name replaces
     * the same single listener.
     */
    public void setOnStateChangedListener(OnStateChangeListener listener) {
        setStateListener(listener);
    }

    public void setOnOffsetChangedListener(OnScrollListener listener) {
        setScrollListener(listener);
    }
}
