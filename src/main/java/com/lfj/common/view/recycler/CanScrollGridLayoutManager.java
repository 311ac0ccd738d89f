package com.lfj.common.view.recycler;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Written from its callers: the "com.lfj" common view library's grid manager whose vertical scrolling can be
 * switched off.
 */
public class CanScrollGridLayoutManager extends GridLayoutManager {
    private boolean canScroll = true;

    public CanScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean canScrollVertically() {
        return canScroll && super.canScrollVertically();
    }
}
