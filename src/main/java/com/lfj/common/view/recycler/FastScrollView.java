/*
 * A touch bar that maps the finger's height on the bar to an item position and jumps the attached
 * RecyclerView to that item.
 */
package com.lfj.common.view.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Written from its callers: the "com.lfj" common view library's fast-scroll bar: dragging along it scrolls the
 * attached list to the same fraction.
 */
public class FastScrollView extends View {
    private RecyclerView recyclerView;

    public FastScrollView(Context context) {
        super(context);
    }

    public FastScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView != null && recyclerView.getAdapter() != null && getHeight() > 0) {
            int count = recyclerView.getAdapter().getItemCount();
            // The fraction is clamped to 0..1, so a finger dragged past either end picks the first
            // or the last item. For example, height 500, y 250 and 41 items give 0.5 × 41 = 20.5,
            // which is position 20.
            float fraction = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
            // At the very bottom, fraction × count equals count, one past the last item, so the
            // position is capped at count - 1.
            recyclerView.scrollToPosition(Math.min(count - 1, (int) (fraction * count)));
            return true;
        }
        return super.onTouchEvent(event);
    }
}
