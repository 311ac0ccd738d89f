/*
 * Grid layout manager whose smooth scrolls run much faster than the default. Each
 * smoothScrollToPosition call builds a new LinearSmoothScroller aimed at the target position and
 * starts it.
 */
package com.prisario.mediaplayer.view.recycle;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SmoothGridLayoutManager extends GridLayoutManager {
    public SmoothGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public SmoothGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel, so a 1000px scroll takes about 10ms.
                return 0.01f;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
