/*
 * Shows an image button that scrolls an attached RecyclerView to a stored adapter position and
 * then fades itself out. It appears when the list starts scrolling, but only while showing is
 * allowed, the position is non-negative and the list can scroll in some direction; otherwise it is
 * set GONE. A touch listener on the list tracks whether a finger is down, so the 2-second hide
 * timer is held during touches and restarted on release. Hiding runs a 100ms alpha fade whose end
 * listener sets the view GONE.
 */
package com.prisario.music.view.index;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.StringRes;

import util.AnimationEndListener;
import util.ToastUtils;

public class RecyclerLocationView extends AppCompatImageView implements View.OnClickListener {
    private RecyclerView recyclerView;
    private int position;
    private boolean touching;
    /**
     * Fades out only if still visible; the fade's end listener does the actual GONE.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (getVisibility() == VISIBLE) {
                startAnimation(fadeAnimation);
            }
        }
    };
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Dragging and settling both count, so each scroll start shows the button and restarts
            // the hide timer.
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                updateVisibility();
            }
        }
    };
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // MOVE events leave touching unchanged. Returning false lets the list handle every
            // event as usual; only the finger state and the hide timer are affected here.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touching = false;
                    break;
            }
            if (getVisibility() == VISIBLE) {
                if (touching) {
                    removeCallbacks(hideRunnable);
                } else {
                    removeCallbacks(hideRunnable);
                    postDelayed(hideRunnable, 2000);
                }
            }
            return false;
        }
    };
    private boolean allowShown;
    private Animation fadeAnimation;

    public RecyclerLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        allowShown = true;
        fadeAnimation = new AlphaAnimation(1.0f, 0);
        fadeAnimation.setDuration(100);
        fadeAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }
        });
        setOnClickListener(this);
    }

    /**
     * Unlike updateVisibility this never shows the button. When all conditions hold it leaves the
     * current visibility alone; otherwise it hides at once, without the fade.
     */
    private void hideIfNotShown() {
        if (allowShown && position >= 0 && canScroll()) {
            return;
        }
        clearAnimation();
        setVisibility(GONE);
        removeCallbacks(hideRunnable);
    }

    private void updateVisibility() {
        if (allowShown && position >= 0 && canScroll()) {
            clearAnimation();
            setVisibility(VISIBLE);
            if (!touching) {
                removeCallbacks(hideRunnable);
                postDelayed(hideRunnable, 2000);
            }
        } else {
            clearAnimation();
            setVisibility(GONE);
            removeCallbacks(hideRunnable);
        }
    }

    /**
     * True if the list can scroll down (1) or up (-1); with no list attached it counts as not
     * scrollable.
     */
    private boolean canScroll() {
        return recyclerView != null
                && (recyclerView.canScrollVertically(1) || recyclerView.canScrollVertically(-1));
    }

    public RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    /**
     * Listeners move from the old list to the new one. setOnTouchListener replaces any other touch
     * listener on the new list and clears the old list's listener entirely.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
            this.recyclerView.setOnTouchListener(null);
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
            recyclerView.setOnTouchListener(touchListener);
        }
        hideIfNotShown();
    }

    @Override
    public void onClick(View v) {
        if (position < 0 || !allowShown) {
            return;
        }
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
            ToastUtils.showToast(getContext(), StringRes.locationToast);
            removeCallbacks(hideRunnable);
            // Running the hide task directly starts the fade now instead of waiting for the timer.
            hideRunnable.run();
        }
    }

    public void setAllowShown(boolean allowShown) {
        // Only a real change re-checks visibility.
        if (this.allowShown != allowShown) {
            this.allowShown = allowShown;
            hideIfNotShown();
        }
    }

    /**
     * position starts at 0; a negative value keeps the button hidden and makes clicks do nothing.
     */
    public void setPosition(int position) {
        this.position = position;
        hideIfNotShown();
    }
}
