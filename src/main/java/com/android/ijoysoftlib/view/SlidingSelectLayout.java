/*
 * Wraps a RecyclerView so a sideways drag selects the items under the finger and scrolls the list
 * when the finger nears its top or bottom edge. onInterceptTouchEvent finds the first RecyclerView
 * child, derives thresholds from the grid's span count and takes over the gesture once it turns
 * horizontal, which needs both setOnSlidingCheckListener and setSelectorEnable(true). onTouchEvent
 * then tracks the selected adapter position and drives an edge auto-scroll loop that runs once per
 * animation frame until the finger leaves the edge band or lifts.
 */
package com.android.ijoysoftlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SlidingSelectLayout extends FrameLayout {
    /**
     * Set by setOnSlidingCheckListener; while false, every touch goes to the default FrameLayout
     * handling.
     */
    private boolean slidingCheckEnabled;
    private int pressedPosition;
    private int selectedPosition;
    private int lastPosition;
    private boolean isEdgeScrollingUp;
    private boolean isEdgeScrollingDown;
    /**
     * Last finger point inside an edge band, reused to select items as the list scrolls under it;
     * Float.MIN_VALUE in both means no point.
     */
    private float lastX;
    private float lastY;
    /**
     * Signed pixels per frame for the auto-scroll loop, refreshed on each move inside an edge
     * band.
     */
    private float scrollDelta;
    private float downX;
    private float downY;
    private boolean isHorizontalSwipe;
    private float horizontalThreshold;
    private float verticalThreshold;
    private boolean selectorEnabled;
    private OverScroller scroller;
    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener externalScrollListener;
    /**
     * Reposts itself once per animation frame while the scroller is unfinished; the scroller only
     * serves as a running clock, and the distance per frame comes from scrollDelta.
     */
    private final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (scroller != null && scroller.computeScrollOffset()) {
                scrollRecyclerBy((int) scrollDelta);
                ViewCompat.postOnAnimation(recyclerView, this);
            }
        }
    };

    public SlidingSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateThresholds() {
        if (this.recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null && layoutManager instanceof GridLayoutManager) {
                int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                // Both thresholds are a fifth of one column of the screen width, not of this view:
                // 1080 px over 4 spans is 270, giving 54. Without a GridLayoutManager they keep
                // their old values, 0 before any grid was seen, and then no drag ever counts as
                // horizontal.
                this.horizontalThreshold = (getResources().getDisplayMetrics().widthPixels / spanCount) * 0.2f;
                this.verticalThreshold = horizontalThreshold;
            }
        }
    }

    private void findRecyclerView() {
        // Searches only until a RecyclerView is found; the first direct child of that type is
        // kept, and the scroll listener is added just once with it.
        if (recyclerView == null) {
            for (int i = 0; i < this.getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof RecyclerView) {
                    this.recyclerView = (RecyclerView) child;
                    attachScrollListener();
                    return;
                }
            }
        }
    }

    private void attachScrollListener() {
        // Forwards scroll callbacks to externalScrollListener when one is set.
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (externalScrollListener != null) {
                    externalScrollListener.onScrollStateChanged(recyclerView, newState);
                }
            }

            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (externalScrollListener != null) {
                    externalScrollListener.onScrolled(recyclerView, dx, dy);
                }
            }
        });
    }

    private boolean hasAdapter() {
        return this.recyclerView != null && recyclerView.getAdapter() != null;
    }

    /**
     * Clears positions to -1 and the edge state at each new press; isHorizontalSwipe is left for
     * resetDragState.
     */
    private void resetState() {
        pressedPosition = -1;
        selectedPosition = -1;
        lastPosition = -1;
        isEdgeScrollingUp = false;
        isEdgeScrollingDown = false;
        lastX = Float.MIN_VALUE;
        lastY = Float.MIN_VALUE;
        stopAutoScroll();
    }

    private void resetDragState() {
        isEdgeScrollingUp = false;
        isEdgeScrollingDown = false;
        lastX = Float.MIN_VALUE;
        lastY = Float.MIN_VALUE;
        isHorizontalSwipe = false;
    }

    private void handleEdgeScroll(MotionEvent event) {
        int height = recyclerView.getHeight();
        // Edge bands lie within twice verticalThreshold of the top and bottom, and the finger may
        // go up to six thresholds past a boundary: with a threshold of 54, the top band covers y
        // from -216 up to, but not including, 108.
        float topBoundary = verticalThreshold * 2.0f;
        float bottomBoundary = (float) height - verticalThreshold * 2.0f;
        int y = (int) event.getY();
        if ((float) y < topBoundary && Math.abs((float) y - topBoundary) <= verticalThreshold * 6.0f) {
            lastX = event.getX();
            lastY = event.getY();
            // Speed grows with depth into the band: y of 48 gives -(108 - 48) / 3 = -20 px per
            // frame. The loop starts only on entering the band; later moves just update
            // scrollDelta.
            scrollDelta = -(topBoundary - (float) y) / 3.0f;
            if (!isEdgeScrollingUp) {
                isEdgeScrollingUp = true;
                startAutoScroll();
            }
        } else if ((float) y > bottomBoundary && Math.abs((float) y - bottomBoundary) <= verticalThreshold * 6.0f) {
            lastX = event.getX();
            lastY = event.getY();
            scrollDelta = ((float) y - bottomBoundary) / 3.0f;
            if (!isEdgeScrollingDown) {
                isEdgeScrollingDown = true;
                startAutoScroll();
            }
        } else {
            // Outside both bands the loop stops and the stored point is cleared, so scrolling
            // cannot reselect at an old point.
            isEdgeScrollingUp = false;
            isEdgeScrollingDown = false;
            lastX = Float.MIN_VALUE;
            lastY = Float.MIN_VALUE;
            stopAutoScroll();
        }
    }

    private void startAutoScroll() {
        if (recyclerView != null) {
            if (scroller == null) {
                this.scroller = new OverScroller(recyclerView.getContext(), new LinearInterpolator());
            }
            // A new run starts only when none is active; old callbacks are removed first so two
            // loops never post at once, and the largest int distance and duration keep
            // computeScrollOffset true until stopAutoScroll aborts.
            if (this.scroller.isFinished()) {
                recyclerView.removeCallbacks(autoScrollRunnable);
                scroller.startScroll(0, scroller.getCurrY(), 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
                ViewCompat.postOnAnimation(recyclerView, autoScrollRunnable);
            }
        }
    }

    private void scrollRecyclerBy(int dy) {
        // scrollDelta is truncated before this, so -20.7 becomes -20; each frame then moves at
        // most 24 px either way, so -30 becomes -24 while 10 stays 10.
        int amount = dy > 0 ? Math.min(dy, 24) : Math.max(dy, -24);
        recyclerView.scrollBy(0, amount);
        if (lastX != Float.MIN_VALUE && lastY != Float.MIN_VALUE) {
            selectItemAt(recyclerView, lastX, lastY);
        }
    }

    private void stopAutoScroll() {
        // Aborting marks the scroller finished, which lets the next startAutoScroll begin a fresh
        // run.
        if (scroller != null && !scroller.isFinished()) {
            recyclerView.removeCallbacks(autoScrollRunnable);
            scroller.abortAnimation();
        }
    }

    private void selectItemUnder(RecyclerView recyclerView, MotionEvent event) {
        selectItemAt(recyclerView, event.getX(), event.getY());
    }

    private void selectItemAt(RecyclerView recyclerView, float x, float y) {
        // Over a gap between items nothing changes; position -1 is skipped, and onSelectionChanged
        // fires only when the adapter position differs from the last one.
        View child = recyclerView.findChildViewUnder(x, y);
        if (child != null) {
            int position = recyclerView.getChildAdapterPosition(child);
            if (position != -1 && selectedPosition != position) {
                selectedPosition = position;
                onSelectionChanged();
            }
        }
    }

    private void onSelectionChanged() {
    }

    private void onSlideEnd() {
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!slidingCheckEnabled) {
            return super.onInterceptTouchEvent(event);
        } else {
            findRecyclerView();
            updateThresholds();
            // Without a found RecyclerView or its adapter, the gesture is left to the default
            // handling.
            if (!hasAdapter()) {
                return super.onInterceptTouchEvent(event);
            } else {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Each press starts a new gesture: state is reset, and the pressed adapter
                        // position and the down point are recorded.
                        resetState();
                        View childView = recyclerView.findChildViewUnder(event.getX(), event.getY());
                        if (childView != null) {
                            int position = recyclerView.getChildAdapterPosition(childView);
                            if (position != -1 && pressedPosition != position) {
                                pressedPosition = position;
                            }
                        }

                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = Math.abs(event.getX() - downX);
                        float dy = Math.abs(event.getY() - downY);
                        // Counts as horizontal after more than horizontalThreshold of sideways
                        // travel while staying under verticalThreshold vertically. It stays set
                        // until resetDragState on ACTION_UP or ACTION_CANCEL.
                        if (dy < verticalThreshold && dx > horizontalThreshold) {
                            this.isHorizontalSwipe = true;
                        }
                }
                // Interception happens only once the drag has turned horizontal and the selector
                // is on; from then the rest of the gesture comes to onTouchEvent and the
                // RecyclerView gets a cancel.
                return selectorEnabled && isHorizontalSwipe;
            }
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // While the list auto-scrolls, the loop selects at the stored point instead.
                if (!isEdgeScrollingUp && !isEdgeScrollingDown) {
                    selectItemUnder(recyclerView, event);
                }
                handleEdgeScroll(event);
                return isHorizontalSwipe;
            case MotionEvent.ACTION_CANCEL:
                onSlideEnd();
                resetDragState();
                stopAutoScroll();
                return false;
            // Lifting ends the slide, clears drag and edge state, stops scrolling and then reports
            // a click.
            case MotionEvent.ACTION_UP:
                onSlideEnd();
                resetDragState();
                stopAutoScroll();
                performClick();
                return false;
            default:
                return isHorizontalSwipe;
        }
    }

    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Only turns the sliding check on; nothing in this class turns it off again.
     */
    public void setOnSlidingCheckListener(SlidingCheckListener listener) {
        slidingCheckEnabled = true;
    }

    /**
     * Without this set true, horizontal drags are detected but never intercepted.
     */
    public void setSelectorEnable(boolean enable) {
        selectorEnabled = enable;
    }

    public interface SlidingCheckListener {
    }
}
