/*
 * Watches touches headed for its first RecyclerView child and, once a finger moves sideways past
 * the touch slop, takes over the gesture for sliding selection. onInterceptTouchEvent detects that
 * start and records the item under the down point; onTouchEvent then reports each new item under
 * the finger and the range from the start item, and a lift or cancel ends it. The sliding flag,
 * down coordinates and start and last positions carry this state between the two methods. Nothing
 * happens until setSelectorEnable(true) is called and a listener is set.
 */
package com.prisario.gallery.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Frame layout around a RecyclerView. After a horizontal swipe it reports the item under the
 * finger to its listener as a range from the start item, so a drag selects many items at once.
 */
public class SlidingSelectLayout extends FrameLayout {

    /**
     * Receives a sliding selection. The layout calls onSlidingStart(int), onSlidingRange and
     * onSlidingEnd(int); the other names are the same callbacks as the adapters call them.
     */
    public interface SlidingSelectListener {
        /**
         * All three start names receive the same position, so a listener may override whichever
         * one it uses.
         */
        default void onSlidingStart(int position) {
            onSlideStart(position);
            onSlidingCheckStart(position);
            onSlidingStart();
        }

        /**
         * start is the item where the slide began and end the current one; end is smaller than
         * start when the finger moves back.
         */
        default void onSlidingRange(int start, int end) {
            onSlidingSelect(start, end);
            onSlideSelect(start, end);
            onSlidingRangeChanged(start, end);
        }

        /**
         * Forwarded through onSlideMove to onSlidingMove, so overriding either name works.
         */
        default void onSlidingPosition(int position) {
            onSlideMove(position);
        }

        default void onSlidingEnd(int position) {
            onSlidingEnd();
            onSlideEnd();
        }

        default void onSlidingCancel(int position) {
            onSlidingCancel();
        }

        /**
         * Asked once, with the item under the down point; false leaves the whole gesture to the
         * list.
         */
        default boolean canSlide(int position) {
            return true;
        }

        default void onSlidingStart() {
        }

        default void onSlideStart(int position) {
        }

        default void onSlidingCheckStart(int position) {
        }

        default void onSlidingSelect(int start, int end) {
        }

        default void onSlideSelect(int start, int end) {
        }

        default void onSlidingRangeChanged(int start, int end) {
        }

        default void onSlideMove(int position) {
            onSlidingMove(position);
        }

        default void onSlidingMove(int position) {
        }

        default void onSlidingEnd() {
        }

        default void onSlideEnd() {
        }

        default void onSlidingCancel() {
        }

        default int getSlideSize(RecyclerView recyclerView, int position) {
            return 0;
        }

        default int getItemSize(RecyclerView recyclerView, int position) {
            return getSlideSize(recyclerView, position);
        }
    }

    /** The same listener under its other name. */
    public interface OnSlidingCheckListener extends SlidingSelectListener {
    }

    private SlidingSelectListener listener;
    private RecyclerView recyclerView;
    /**
     * Off by default, so every touch passes through until select mode turns it on.
     */
    private boolean selectorEnabled;
    /**
     * True from the moment a sideways move is accepted until the finger lifts or the gesture is
     * cancelled; while true, this layout owns the touch stream.
     */
    private boolean sliding;
    private float downX;
    private float downY;
    private int startPosition = RecyclerView.NO_POSITION;
    /**
     * Last item reported, so moving within one item sends no repeated callbacks.
     */
    private int lastPosition = RecyclerView.NO_POSITION;
    /**
     * Distance in pixels a finger must travel before it counts as a drag, scaled for the device.
     */
    private final int touchSlop;

    public SlidingSelectLayout(Context context) {
        this(context, null);
    }

    public SlidingSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlidingCheckListener(SlidingSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectorEnable(boolean enable) {
        selectorEnabled = enable;
        // Turning select mode off mid-gesture drops the slide without an end or cancel callback;
        // later events then get the default handling.
        if (!enable) {
            sliding = false;
        }
    }

    private RecyclerView findRecyclerView() {
        // Found on first use and cached; only the first RecyclerView child counts.
        if (recyclerView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof RecyclerView) {
                    recyclerView = (RecyclerView) child;
                    break;
                }
            }
        }
        return recyclerView;
    }

    private int positionUnder(MotionEvent event) {
        RecyclerView rv = findRecyclerView();
        if (rv == null) {
            return RecyclerView.NO_POSITION;
        }
        // Event coordinates are relative to this layout, while findChildViewUnder takes
        // coordinates inside the list, so the list's left and top are subtracted. Example: with
        // the list's top at 100, a touch at y 250 looks at y 150 in the list.
        View child = rv.findChildViewUnder(event.getX() - rv.getLeft(), event.getY() - rv.getTop());
        // A touch on a gap between cells finds no child and gives NO_POSITION.
        return child == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(child);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!selectorEnabled || listener == null) {
            return super.onInterceptTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!sliding) {
                    float dx = Math.abs(event.getX() - downX);
                    float dy = Math.abs(event.getY() - downY);
                    // Horizontal travel must pass the slop and also exceed vertical travel, so a
                    // mostly vertical move stays a scroll of the list. Example: slop 24, dx 30, dy
                    // 10 starts a slide; dx 30, dy 40 does not.
                    if (dx > touchSlop && dx > dy) {
                        // The copy is moved back to the down point so the start item is where the
                        // finger first touched, not where it is now; it is recycled at once
                        // because only its coordinates are needed.
                        MotionEvent down = MotionEvent.obtain(event);
                        down.setLocation(downX, downY);
                        int position = positionUnder(down);
                        down.recycle();
                        if (position != RecyclerView.NO_POSITION && listener.canSlide(position)) {
                            sliding = true;
                            startPosition = position;
                            lastPosition = position;
                            listener.onSlidingStart(position);
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Returning true steals the gesture: the list receives ACTION_CANCEL and the rest of the
        // events come to onTouchEvent.
        return sliding || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!sliding) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = positionUnder(event);
                // Gaps give NO_POSITION and are skipped, so lastPosition always holds the last
                // real item.
                if (position != RecyclerView.NO_POSITION && position != lastPosition) {
                    lastPosition = position;
                    // The single position is sent first, then the range from the start item, so a
                    // listener that only overrides the range still sees every change.
                    listener.onSlidingPosition(position);
                    listener.onSlidingRange(startPosition, position);
                }
                return true;
            case MotionEvent.ACTION_UP:
                sliding = false;
                // Reports the last item reached, which is the start item if the finger never
                // reached another.
                listener.onSlidingEnd(lastPosition);
                // Calling performClick on lift keeps the accessibility contract for a view that
                // handles touches in onTouchEvent.
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                sliding = false;
                listener.onSlidingCancel(lastPosition);
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
