/*
 * Draws a draggable fast-scroll thumb over the list's right edge and lets the user drag it to
 * scroll. Each scroll updates the thumb position and, when the adapter implements IndexAdapter,
 * the index text for the first visible item. dispatchDraw then paints the thumb and, while
 * dragging, a text bubble beside it. A touch down inside the enlarged hit rectangle starts a drag,
 * and move events scroll the list by the matching amount. Two alpha animators fade the bar in on
 * user scrolling, and a delayed task fades it out after hideDelay ms of inactivity.
 */
package com.prisario.mediaplayer.view.recycle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DimenRes;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.resources.StyleableIds;
import res.DrawableCache;
import app.util2.DensityUtils;
import adapter.IndexAdapter;

public class FastBarRecyclerView extends RecyclerView {

    private Drawable scrollBarIcon;
    private Drawable topIcon;
    private Drawable bottomIcon;
    private Drawable textBackground;

    /**
     * Measured height cached in onLayout; the thumb travels over viewHeight - rangeHeight pixels.
     */
    private int viewHeight;
    private int rangeWidth;
    private int rangeHeight;
    /**
     * Extra padding around the thumb for rangeRect, so the touch target is 24dp larger than the
     * drawn icon on each side.
     */
    private int rangeOffset;
    private int iconSize;
    private int iconMargin;
    /**
     * Hit area for starting a drag; it is only updated when the thumb is drawn, so it stays empty
     * until the bar has been shown once.
     */
    private RectF rangeRect;
    private Rect topBounds, bottomBounds;
    private int textColor, iconAlpha;
    private int hideDelay;
    private boolean alwaysScrollToTop;

    private float scrollRange;
    /**
     * Top of the thumb in view pixels, from 0 to viewHeight - rangeHeight.
     */
    private float thumbOffset = 0f;
    private Paint textPaint;
    private Rect textRect;
    private String indicatorText;

    private IndexAdapter indexAdapter;

    /**
     * The thumb is drawn only when both scrollBarVisible (set by the caller, false by default) and
     * scrollBarActive (set on the first user scroll) are true.
     */
    private boolean dragging, barVisible, fastScrollVisible = true, scrollBarVisible = false, scrollBarActive = false;

    private Animator fadeOutAnimator, fadeInAnimator;

    public FastBarRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FastBarRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Fades the bar out unless a drag is in progress; it is posted with postDelayed and re-posted
     * on every scroll or touch release, so only the last posting fires.
     */
    private Runnable hideScrollBarTask = new Runnable() {
        @Override
        public void run() {
            if (!dragging) {
                fadeOutAnimator.start();
            }
        }
    };

    private void init(Context context, AttributeSet attrs) {
        setVerticalScrollBarEnabled(false);
        rangeOffset = DensityUtils.dp2px(context, 24);
        rangeRect = new RectF();
        textRect = new Rect();
        topBounds = new Rect();
        bottomBounds = new Rect();
        // Attribute defaults are pixel values converted from dp, so sizes given in the layout are
        // read as raw integers.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.FastBarRecyclerView);
        rangeWidth = typedArray.getInteger(StyleableIds.rangeWidth, DensityUtils.dp2px(getContext(), 29));
        rangeHeight = typedArray.getInteger(StyleableIds.rangeHeight, DensityUtils.dp2px(getContext(), 44));

        scrollBarIcon = typedArray.getDrawable(StyleableIds.scrollBarIcon);
        topIcon = typedArray.getDrawable(StyleableIds.topIcon);
        bottomIcon = typedArray.getDrawable(StyleableIds.bottomIcon);
        bottomIcon = typedArray.getDrawable(StyleableIds.bottomIcon);
        iconSize = typedArray.getInt(StyleableIds.iconSize, DensityUtils.dp2px(getContext(), 36));
        hideDelay = typedArray.getInteger(StyleableIds.hideDelay, 1500);
        float textSize = typedArray.getFloat(StyleableIds.textSize, getResources().getDimension(DimenRes.textSize));
        textColor = typedArray.getColor(StyleableIds.textColor, getResources().getColor(ColorRes.defaultTextColor));
        textBackground = typedArray.getDrawable(StyleableIds.textBackground);
        alwaysScrollToTop = typedArray.getBoolean(StyleableIds.alwaysScrollToTop, false);
        typedArray.recycle();
        // Thumb position and index text depend on this listener, which recomputes them on every
        // scroll.
        addOnScrollListener(scrollListener);
        if (scrollBarIcon == null)
            scrollBarIcon = DrawableCache.getDrawable(getContext(), DrawableRes.defaultScrollBarIcon);

        // The "IconAlpha" property name resolves to setIconAlpha by reflection, so renaming that
        // method stops both fades.
        fadeOutAnimator = ObjectAnimator.ofInt(this, "IconAlpha",
                255, 0);
        fadeOutAnimator.setInterpolator(new LinearInterpolator());
        fadeOutAnimator.setDuration(300);
        // Resetting barVisible at the end of the fade-out lets showScrollBar start a fade-in
        // again.
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                barVisible = false;
                dragging = false;
                super.onAnimationEnd(animation);
            }

        });

        fadeInAnimator = ObjectAnimator.ofInt(this, "IconAlpha",
                0, 255);
        fadeInAnimator.setInterpolator(new LinearInterpolator());
        fadeInAnimator.setDuration(500);
        fadeInAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

        });
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        iconMargin = DensityUtils.dp2px(getContext(), 8);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Records the start point for the ACTION_MOVE deltas in onTouchEvent, even when the
            // touch misses the thumb.
            lastTouchY = ev.getY();
            // A drag starts only on a visible thumb; if it was fading out, the fade is cancelled
            // and full opacity is restored so it does not disappear mid-drag.
            if (rangeRect.contains(ev.getX(), ev.getY()) && iconAlpha > 0) {
                if (fadeOutAnimator.isRunning()) {
                    fadeOutAnimator.cancel();
                    setIconAlpha(255);
                }
                dragging = true;
                removeCallbacks(hideScrollBarTask);
                invalidate();
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (dragging) {
                dragging = false;
                // The hide timer is restarted once the thumb is fully opaque or fading in.
                if (iconAlpha == 255 || fadeInAnimator.isRunning()) {
                    removeCallbacks(hideScrollBarTask);
                    postDelayed(hideScrollBarTask, hideDelay);
                }
            }
        }
        // The event is not intercepted here; onTouchEvent does the scrolling while dragging is
        // true.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        viewHeight = getMeasuredHeight();
        // Both icon rectangles are iconSize wide and centered horizontally, iconMargin from the
        // view edge.
        int left = (getMeasuredWidth() - iconSize) / 2;
        int right = (getMeasuredWidth() + iconSize) / 2;
        topBounds.set(left, viewHeight - iconSize - iconMargin, right, viewHeight - iconMargin);
        bottomBounds.set(left, iconMargin, right, iconMargin + iconSize);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollRange = computeVerticalScrollRange();
            float offset = computeVerticalScrollOffset();
            // Maps scroll offset onto thumb travel, e.g. viewHeight 1000, rangeHeight 100,
            // scrollRange 3000, offset 1000 gives 1000 * 900 / 2000 = 450.
            thumbOffset = offset * (viewHeight - rangeHeight) / (scrollRange - viewHeight);
            if (indexAdapter != null) {
                // Requires a LinearLayoutManager or subclass whenever an IndexAdapter is set,
                // otherwise the cast throws.
                indicatorText = indexAdapter.getIndexText(((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition());
            }
            // Only finger-driven scrolling shows the bar; flings and programmatic scrolls just
            // move a bar that is already shown.
            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                showScrollBar();
            }
        }
    };

    @SuppressLint("AnimatorKeep")
    public void setIconAlpha(int iconAlpha) {
        if (this.iconAlpha != iconAlpha) {
            this.iconAlpha = iconAlpha;
            invalidate();
        }
    }

    private void drawRange(Canvas canvas) {
        if (canvas == null || scrollBarIcon == null || !fastScrollVisible)
            return;
        if (scrollBarVisible && scrollBarActive) {
            // The thumb is anchored to the right edge, rangeWidth wide and rangeHeight tall,
            // starting at thumbOffset.
            scrollBarIcon.setBounds(getWidth() - rangeWidth, (int) thumbOffset,
                    getWidth(), (int) (thumbOffset + rangeHeight));
            rangeRect.set(getWidth() - rangeWidth - rangeOffset, (int) thumbOffset - rangeOffset,
                    getWidth() + rangeOffset, (int) (thumbOffset + rangeHeight + rangeOffset));
            scrollBarIcon.setAlpha(iconAlpha);
            scrollBarIcon.draw(canvas);
        }
        if (showBottomIcon() && thumbOffset < viewHeight - rangeHeight) {
            bottomIcon.setBounds(bottomBounds);
            bottomIcon.setAlpha(iconAlpha);
            bottomIcon.draw(canvas);
        } else if (showTopIcon() && thumbOffset > 0) {
            topIcon.setBounds(topBounds);
            topIcon.setAlpha(iconAlpha);
            topIcon.draw(canvas);
        }

        // The index bubble appears only while dragging and only when the adapter produced
        // non-empty text.
        if (!TextUtils.isEmpty(indicatorText) && dragging) {
            calculateTextRect();
            textBackground.setBounds(textRect);
            textBackground.draw(canvas);
            textPaint.setColor(textColor);
            canvas.drawText(indicatorText, textRect.centerX(), DensityUtils.getTextBaseline(textPaint, textRect.centerY()), textPaint);
        }
    }

    private boolean showBottomIcon() {
        return false;
    }

    private boolean showTopIcon() {
        return false;
    }

    private void calculateTextRect() {
        int h = DensityUtils.dp2px(getContext(), 12);
        int v = DensityUtils.dp2px(getContext(), 8);
        // Places the bubble to the left of the hit area with 12dp horizontal and 8dp vertical
        // padding around the text, vertically centered on the thumb.
        textRect.left = (int) (rangeRect.left - rangeWidth / 2 - textPaint.measureText(indicatorText) - h * 2);
        textRect.top = (int) (rangeRect.centerY() - textPaint.getTextSize() / 2 - v);
        textRect.right = (int) (rangeRect.left - rangeWidth / 2);
        textRect.bottom = (int) (rangeRect.centerY() + textPaint.getTextSize() / 2 + v);
    }

    public void setScrollBarIcon(int resId) {
        // No redraw is requested, so the new icon shows on the next draw.
        scrollBarIcon = DrawableCache.getDrawable(getContext(), resId);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the thumb and bubble sit on top of the items.
        drawRange(canvas);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Any adapter that does not implement IndexAdapter clears the previous one, so no stale
        // index text is requested.
        if (adapter instanceof IndexAdapter) {
            indexAdapter = (IndexAdapter) adapter;
        } else {
            indexAdapter = null;
        }
    }

    private float lastTouchY = 0f;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A fling that ends a drag is consumed here, and the switch below is skipped for that
        // event.
        if (gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float yInc = ev.getY() - lastTouchY;
                lastTouchY = ev.getY();
                if (dragging) {
                    // Inverse of the mapping in onScrolled, e.g. with viewHeight 1000, rangeHeight
                    // 100 and scrollRange 3000, a 90px finger move scrolls 90 / 900 * 2000 =
                    // 200px.
                    scrollBy(0, (int) (yInc / (viewHeight - rangeHeight) * (scrollRange - viewHeight)));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                invalidate();
                if (dragging) {
                    dragging = false;
                }
                if (iconAlpha == 255 || fadeInAnimator.isRunning()) {
                    removeCallbacks(hideScrollBarTask);
                    postDelayed(hideScrollBarTask, hideDelay);
                }
                break;
        }
        // While dragging, events are consumed without reaching RecyclerView, so the list does not
        // also scroll by the finger itself.
        return dragging || super.onTouchEvent(ev);
    }

    private void showScrollBar() {
        // Skipped before layout and when the content fits in the view, which also keeps the thumb
        // mapping's divisor positive.
        if (viewHeight > 0 && scrollRange > viewHeight) {
            // Fades in only from fully hidden and when no fade-in is under way; later calls just
            // extend the hide timer.
            if (iconAlpha == 0 && !barVisible) {
                barVisible = true;
                fadeInAnimator.start();
            }
            scrollBarActive = true;
            removeCallbacks(hideScrollBarTask);
            postDelayed(hideScrollBarTask, hideDelay);
        }
    }

    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * view's context here.
     */
    GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling ends the drag early and re-arms the hide timer; returning true makes
            // onTouchEvent stop processing that event.
            if (dragging) {
                invalidate();
                if (dragging) {
                    dragging = false;
                }
                if (iconAlpha == 255) {
                    removeCallbacks(hideScrollBarTask);
                    postDelayed(hideScrollBarTask, hideDelay);
                }
                return true;
            }
            return false;
        }
    });

    public void setFastScrollVisibility(boolean visible) {
        fastScrollVisible = visible;
    }

    public void setAlwayScrollToTop(boolean alwaysScrollToTop) {
        this.alwaysScrollToTop = alwaysScrollToTop;
    }

    public void setScrollBarVisiblity(boolean visiable) {
        this.scrollBarVisible = visiable;
    }

    public void setOnFastTouchListener(FastTouchListener listener) {
    }

    public void setOnBottomIconClick(BottomIconClickListener listener) {
    }

    public interface FastTouchListener {
    }

    public interface BottomIconClickListener {
    }
}
