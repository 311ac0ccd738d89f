/*
 * Draws a fast-scroll thumb and a section-name toast onto a FastScrollRecyclerView's canvas and
 * reacts to drags that start on the thumb. The host view sets the thumb's top-left with
 * setPosition, forwards touches to onTouchEvent and calls draw. A drag turns the finger's y into a
 * fraction of the track, asks the recycler view for a section name and shows it in the toast; the
 * move handling itself only updates the toast and redraws. Visibility is an alpha value: any
 * scroll shows the thumb at 255, and a delayed runnable posted on the recycler view fades it to 0
 * through an ObjectAnimator that drives setAlpha, unless a drag is active.
 */
package com.prisario.mediaplayer.view.recycle.fastscroll;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DimenRes;
import app.res.DrawableRes;
import app.resources.StyleableIds;

import res.DrawableCache;
import interpolator.SmoothInterpolator;

import app.util2.DensityUtils;
import util.ViewUtils;

public class FastScroller {
    /**
     * Current thumb alpha from 0 to 255; isVisible treats any nonzero value as shown, and the hide
     * runnable fades only from exactly 255.
     */
    private int alpha;
    private int autoHideDelay;
    private boolean autoHideEnabled;
    private final Animator fadeAnimator;
    private final Runnable hideRunnable;
    /**
     * Thumb top-left in recycler-view coordinates; stays (-1, -1) until setPosition is called, and
     * draw does nothing while either coordinate is negative.
     */
    private final Point position;
    private final FastScrollRecyclerView recyclerView;
    private Drawable thumbDrawable;
    private final int thumbHeight;
    private final int thumbWidth;
    private final FastScrollToast toast;
    private final int touchSlop;
    private boolean dragging;
    private final Rect hitRect;
    private int lastTouchY;
    private final int trackOffset;
    /**
     * Distance from the thumb's top to the finger at ACTION_DOWN, subtracted on each move so the
     * fraction follows the thumb's top instead of the finger.
     */
    private int touchOffset;

    public FastScroller(Context context, FastScrollRecyclerView recyclerView, AttributeSet attrs) {
        hitRect = new Rect();
        trackOffset = 0;
        position = new Point(-1, -1);

        this.recyclerView = recyclerView;
        this.toast = new FastScrollToast(context, recyclerView);

        this.thumbHeight = DensityUtils.dpToPx(context, 44f);
        this.thumbWidth = DensityUtils.dpToPx(context, 29f);
        this.thumbDrawable = DrawableCache.getDrawable(context, DrawableRes.fastScrollerThumb).mutate();
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // The typed array must be recycled once read, which the finally block does even if a
        // setter throws.
        TypedArray styleAttributes = context.obtainStyledAttributes(attrs, StyleableIds.FastScroller, 0, 0);
        try {
            autoHideEnabled = styleAttributes.getBoolean(StyleableIds.FastScrollerAutoHide, true);
            autoHideDelay = styleAttributes.getInteger(StyleableIds.FastScrollerAutoHideDelay, 1500);

            // Default bubble color is white with alpha 204 of 255, about 80% opaque.
            int bubbleColor = styleAttributes.getColor(StyleableIds.FastScrollerBubbleColor, Color.argb(204, 255, 255, 255));
            int bubbleTextColor = styleAttributes.getColor(StyleableIds.FastScrollerTextColor, Color.BLACK);
            float bubbleTextSize = styleAttributes.getFloat(StyleableIds.FastScrollerTextSize, context.getResources().getDimension(DimenRes.defaultTextSize));
            int bubblePadding = styleAttributes.getDimensionPixelSize(StyleableIds.FastScrollerBubblePadding, DensityUtils.dpToPx(context, 12f));
            int bubbleProperRadius = styleAttributes.getDimensionPixelSize(StyleableIds.FastScrollerBubbleRadius, DensityUtils.dpToPx(context, 4f));
            int bubbleTextPosition = styleAttributes.getInteger(StyleableIds.FastScrollerTextPosition, 0);

            setBubbleColor(bubbleColor);
            setTextColor(bubbleTextColor);
            setTextSize(bubbleTextSize);
            setBubblePadding(bubblePadding);
            setBubbleRadius(bubbleProperRadius);
            setTextPosition(bubbleTextPosition);
        } finally {
            styleAttributes.recycle();
        }

        // Starts hidden; this needs thumbDrawable and recyclerView assigned first, because
        // setAlpha uses both.
        setAlpha(0);
        // The animator sets the "alpha" property by calling setAlpha on each frame, going from 255
        // to 0 over 200 ms.
        fadeAnimator = ObjectAnimator.ofInt(this, "alpha", 255, 0);
        fadeAnimator.setInterpolator(new SmoothInterpolator());
        fadeAnimator.setDuration(200);

        // Fades only while not dragging and fully shown, so a thumb that is already fading or
        // hidden is left as it is.
        hideRunnable = () -> {
            if (!dragging && alpha == 255)
                fadeAnimator.start();
        };

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Any nonzero scroll shows the thumb again and restarts the hide timer.
                if (dy != 0 || dx != 0) {
                    show();
                }
            }
        });
    }

    protected void cancelAutoHide() {
        if (recyclerView != null) {
            recyclerView.removeCallbacks(hideRunnable);
        }
    }

    public void draw(Canvas c) {
        if (position.x < 0 || position.y < 0) return;
        c.save();
        thumbDrawable.setBounds(position.x, position.y, position.x + thumbWidth, position.y + thumbHeight);

        if (ViewUtils.isLayoutRtl(recyclerView)) {
            // Mirrors horizontally about x = thumbWidth / 2, so a canvas x becomes thumbWidth - x;
            // the toast is drawn inside the same mirrored canvas.
            c.scale(-1f, 1f, thumbWidth / 2f, thumbHeight / 2f);
        }

        thumbDrawable.draw(c);
        toast.draw(c);
        // Undoes the RTL scale so later drawing on this canvas is not mirrored.
        c.restore();
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public void onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts only when the press lands inside the thumb; other presses are
                // ignored here.
                if (isPointInThumb(x, y)) {
                    // Stops ancestors from taking over the gesture, so the following move and up
                    // events still arrive here.
                    recyclerView.getParent().requestDisallowInterceptTouchEvent(true);

                    dragging = true;
                    touchOffset = y - position.y;
                    lastTouchY = y;
                    toast.setVisible(true);
                    // Drops any pending fade so the thumb stays fully shown during the drag.
                    cancelAutoHide();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    lastTouchY = y;

                    boolean reversed = recyclerView.isReversed();
                    int alignedHeight = recyclerView.getHeight() - thumbHeight;
                    // Clamps the thumb top into 0..alignedHeight and divides; with a 1000 px view
                    // and a 100 px thumb, alignedHeight is 900, and y 500 with touchOffset 50
                    // gives 450 / 900 = 0.5.
                    float percent = (float) Math.max(0, Math.min(alignedHeight, y - touchOffset)) / alignedHeight;

                    // In a reversed layout the fraction is flipped, so 0.2 becomes 0.8.
                    float adjustedPct = reversed ? 1f - percent : percent;

                    String sectionText = recyclerView.getSectionName(adjustedPct);
                    toast.setText(sectionText);
                    // An empty section name hides the toast; the name must not be null, since
                    // isEmpty is called on it.
                    toast.setVisible(!sectionText.isEmpty());
                    recyclerView.invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Offsets are reset on every up or cancel, but the drag ends and the hide is
                // rescheduled only when a drag was active.
                touchOffset = 0;
                lastTouchY = 0;

                if (dragging) {
                    dragging = false;
                    toast.setVisible(false);
                    scheduleAutoHide();
                }
                break;
        }
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isPointInThumb(int x, int y) {
        if (position.x < 0 && position.y < 0) return false;
        // hitRect is reused for each call and covers exactly the thumb's drawn bounds.
        hitRect.set(position.x, position.y, position.x + thumbWidth, position.y + thumbHeight);
        hitRect.inset(0, 0);
        return hitRect.contains(x, y);
    }

    public boolean isVisible() {
        // True for any nonzero alpha, including mid-fade.
        return alpha != 0;
    }

    public void onScrollChanged(int scrollX, int scrollY) {
    }

    protected void scheduleAutoHide() {
        if (recyclerView != null) {
            // Removing the pending runnable first keeps at most one hide queued and restarts the
            // full delay on each call.
            cancelAutoHide();
            recyclerView.postDelayed(hideRunnable, autoHideDelay);
        }
    }

    public void setAutoHideDelay(int delay) {
        autoHideDelay = delay;
        // The new delay takes effect at once by rescheduling when auto-hide is on.
        if (autoHideEnabled) scheduleAutoHide();
    }

    public void setAutoHideEnabled(boolean enable) {
        autoHideEnabled = enable;
        if (enable) scheduleAutoHide();
        else cancelAutoHide();
    }

    public void setCallback(FastScrollRecyclerView.Callback callback) {
    }

    public void setThumbDrawable(int resId) {
        // mutate gives this drawable its own state, so alpha changes here do not reach other users
        // of the cached drawable.
        thumbDrawable = DrawableCache.getDrawable(recyclerView.getContext(), resId).mutate();
        // Carries the current alpha over, so swapping the drawable keeps the thumb's visibility.
        thumbDrawable.setAlpha(alpha);
    }

    public void setPosition(int x, int y) {
        // Skips the work when the position is unchanged; otherwise the toast's y follows the
        // thumb's top.
        if (position.x == x && position.y == y) return;

        position.set(x, y);
        toast.setY(position.y);
    }

    public void setBubbleColor(int color) {
        toast.setBubbleColor(color);
    }

    public void setBubblePadding(int padding) {
        toast.setBubblePadding(padding);
    }

    @Keep
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        thumbDrawable.setAlpha(alpha);
        // Redraws on each change, so every animator frame shows up on screen.
        recyclerView.invalidate();
    }

    public void setBubbleRadius(int radius) {
        toast.setBubbleRadius(radius);
    }

    public void setTextPosition(int position) {
        toast.setTextPosition(position);
    }

    public void setTextColor(int color) {
        toast.setTextColor(color);
    }

    public void setTextSize(float size) {
        toast.setTextSize(size);
    }

    public void setTypeface(Typeface typeface) {
        toast.setTypeface(typeface);
    }

    public void show() {
        // Sets full alpha directly instead of through setAlpha, so no invalidate is requested
        // here.
        alpha = 255;
        thumbDrawable.setAlpha(255);
        // With auto-hide off, any pending hide is removed so the thumb stays shown.
        if (autoHideEnabled) scheduleAutoHide();
        else cancelAutoHide();
    }
}
