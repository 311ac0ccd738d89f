/*
 * Layout manager whose smooth scroll ends with the target item centred rather than just brought
 * into view; only smoothScrollToPosition changes, so a plain scrollToPosition keeps the
 * LinearLayoutManager behaviour.
 */
package com.prisario.gallery.view.recyclerview.layoutmanager;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A linear list whose smooth scroll brings the target item to the middle of the list.
 */
public class ScrollToCenterLayoutManager extends LinearLayoutManager {

    public ScrollToCenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Distance from the item's centre to the list's centre, with snapPreference
                // ignored. Example: box 0 to 1000 and item 1200 to 1400 give 500 - 1300 = -800,
                // moving the item 800 pixels back to the middle.
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
