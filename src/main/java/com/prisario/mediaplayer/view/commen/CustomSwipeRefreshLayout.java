/*
 * A swipe-to-refresh layout that lets mainly horizontal gestures pass to its children and holds
 * back the pull-down while a scrollbar thumb is pressed. Touch interception records the down
 * point. On a move, once horizontal travel passes a 50-pixel slop and exceeds vertical travel, it
 * gives up interception for the rest of the gesture. Nested scrolls pass zero unconsumed vertical
 * distance to the parent while the recycler reports its thumb pressed or the flag set through
 * setisPressRecyclerThumb is true.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    private MusicRecyclerView recyclerView;
    private boolean thumbPressed;
    private boolean horizontalSwipe;

    private float downX;
    private float downY;
    /**
     * The slop is a fixed 50 pixels and is not scaled by density.
     */
    private final int touchSlop;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = 50;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downX = event.getX();
                // Each new gesture starts with its direction undecided.
                horizontalSwipe = false;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                horizontalSwipe = false;
                break;

            case MotionEvent.ACTION_MOVE: {
                // Once a gesture is marked horizontal, every later move in it is left to the
                // children.
                if (horizontalSwipe) {
                    return false;
                }
                final float x = event.getX();
                final float y = event.getY();
                final float xDistance = Math.abs(x - downX);
                final float yDistance = Math.abs(y - downY);
                // For example, moving 60px right and 20px down marks the gesture horizontal, while
                // 40px right does not because it is under the slop.
                if (xDistance > touchSlop && xDistance > yDistance) {
                    horizontalSwipe = true;
                    return false;
                }
            }
        }
        // Down, up, cancel and undecided moves still reach the parent logic, which keeps the
        // refresh gesture's state consistent.
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Zeroing dyUnconsumed hides the leftover scroll from the parent, so a drag on the thumb
        // does not start the refresh pull.
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, (recyclerView != null && recyclerView.isThumbPress()) || thumbPressed ? 0 : dyUnconsumed);
    }

    public void setisPressRecyclerThumb(boolean thumbPressed) {
        this.thumbPressed = thumbPressed;
    }
}
