/*
 * Replaces the smooth scroll with a LinearSmoothScroller that, when centring is on, aligns the
 * target's centre with the list's centre; scrollToPositionCenter turns centring on for a single
 * call.
 */
package com.prisario.music.view.recycle;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Linear layout manager whose smooth scrolls can bring an item to the middle of the list.
 */
public class SmoothLinearLayoutManager extends LinearLayoutManager {
    private boolean centerScroll;

    public SmoothLinearLayoutManager(Context context) {
        super(context);
    }

    public SmoothLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setCenterScroll(boolean centerScroll) {
        this.centerScroll = centerScroll;
    }

    /** The list scrolls by itself, not with a scrolling parent it sits in. */
    public void attach(RecyclerView recyclerView) {
        // Only disables nested scrolling; it does not install this manager on the list.
        recyclerView.setNestedScrollingEnabled(false);
    }

    public void scrollToPositionCenter(RecyclerView recyclerView, int position) {
        // Negative positions are ignored.
        if (position < 0) {
            return;
        }
        // The flag is read synchronously at the start of smoothScrollToPosition, so restoring it
        // right after the call still leaves this scroll centred.
        boolean previous = centerScroll;
        centerScroll = true;
        smoothScrollToPosition(recyclerView, null, position);
        centerScroll = previous;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Captured at start, so a later flag change does not alter a scroll already running.
        final boolean center = centerScroll;
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                if (!center) {
                    return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
                }
                // The difference of the two centres: with the box at 0..1000 and the item at
                // 1200..1300, it is 500 - 1250 = -750, moving the item up by 750.
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
