/*
 * Draws and drives a fast-scroll thumb, held in a FastScroller, over a vertical RecyclerView. On
 * each draw while the list scrolls, the thumb is dragged, or the thumb is still visible, the
 * current scroll offset is mapped to a thumb y position. A drag maps a fraction back to an adapter
 * position through scrollToFractionWithText. When the adapter implements ScrollPositionProvider,
 * offsets come from per-view-type item heights summed into cumulative distances, and both are
 * cached in SparseIntArrays. Otherwise offsets are estimated from one attached child's height
 * times the item or grid-row count. The caches are cleared on every adapter change through a
 * registered DataObserver, and also on a layout height change or a configuration change.
 */
package com.android.ijoysoftlib.view.fastscroll;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import decoration.SpecialItemDecoration;
import res.FastScrollStyleable;
import util.ViewUtils;

public class FastScrollRecyclerView extends RecyclerView {
    /**
     * Set when an ACTION_DOWN lands on the thumb in onInterceptTouchEvent; while true,
     * onTouchEvent consumes every event until ACTION_UP or ACTION_CANCEL. It is separate from the
     * scroller's own dragging state.
     */
    private boolean isDragging = false;
    private boolean fastScrollEnabled;
    /**
     * Every thumb, bubble and auto-hide setter below forwards to this instance.
     */
    private final FastScroller scroller;
    private int fastScrollPaddingTop;
    private int fastScrollPaddingBottom;
    private boolean autoReverse;
    /**
     * Height at the last cache clear done in onLayout; 0 means no layout has happened yet.
     */
    private int lastHeight;

    private final DataObserver dataObserver;
    /**
     * Maps an adapter position to the cumulative scroll distance from the list top to that
     * position's top; filled by calculateScrollDistanceToPosition.
     */
    private final SparseIntArray scrollDistances;
    /**
     * Keyed by view type, not position, so every item of one type shares the first height measured
     * for it; a stored 0 counts as missing.
     */
    private final SparseIntArray itemHeights;
    /**
     * Recomputed on a distance-cache miss, or on every update in the estimate path; it gates both
     * drawing and touch handling of the thumb.
     */
    private boolean showScrollBar;

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, FastScrollStyleable.styleables, defStyleAttr, 0);
        try {
            fastScrollEnabled = a.getBoolean(FastScrollStyleable.fastScrollEnabled, true);
            autoReverse = a.getBoolean(FastScrollStyleable.autoReverse, true);
            // The paddings are read as plain integers and used directly as pixel offsets, with no
            // dimension conversion.
            fastScrollPaddingTop = a.getInt(FastScrollStyleable.fastScrollPaddingTop, 0);
            fastScrollPaddingBottom = a.getInt(FastScrollStyleable.fastScrollPaddingBottom, 0);
        } finally {
            a.recycle();
        }
        // The scroller must exist before setAutoReverse, which forwards to it.
        scroller = new FastScroller(context, this, attrs);
        setAutoReverse(autoReverse);
        dataObserver = new FastScrollRecyclerView.DataObserver();
        scrollDistances = new SparseIntArray();
        itemHeights = new SparseIntArray();
        // Hides the platform scrollbar so only the fast-scroll thumb appears.
        setVerticalScrollBarEnabled(false);
    }

    /**
     * Uses the key itemCount, one past the last item, so the result is the summed height of all
     * items; it is cached under that key.
     */
    private int getTotalScrollDistance() {
        return this.calculateScrollDistanceToPosition(getAdapter().getItemCount());
    }

    /**
     * On a cache miss, walks rows 0 to position-1, storing each row's start distance, so one call
     * fills the cache for every lower position. Linear example: heights 40, 40, 60 and position 3
     * store 0→0, 1→40, 2→80, then 3→140. Grid example: 2 spans, 4 items of span 1 and height 50
     * add 50 at row 1 and 50 at the last item, giving 100.
     */
    private int calculateScrollDistanceToPosition(int position) {
        if (this.getAdapter() instanceof com.android.ijoysoftlib.view.fastscroll.ScrollPositionProvider) {
            int row;
            // indexOfKey is used because 0 is a legitimate stored distance and cannot mean
            // "absent".
            if (this.scrollDistances.indexOfKey(position) >= 0) {
                row = this.scrollDistances.get(position);
            } else {
                int scrollDistance = 0;
                int lastItemHeight = 0;
                int spansSeen = 0;
                com.android.ijoysoftlib.view.fastscroll.ScrollPositionProvider heightGetter = (com.android.ijoysoftlib.view.fastscroll.ScrollPositionProvider) this.getAdapter();
                GridLayoutManager layoutManager = null;
                int totalSpans = 1;
                if (this.getLayoutManager() instanceof GridLayoutManager) {
                    layoutManager = (GridLayoutManager) this.getLayoutManager();
                    totalSpans = layoutManager.getSpanCount();
                }

                for (row = 0; row < position; ++row) {
                    // The distance is stored before this row's height is added, so each entry is
                    // the distance to the row's top.
                    this.scrollDistances.put(row, scrollDistance);
                    int viewType = this.getAdapter().getItemViewType(row);
                    if (layoutManager == null) {
                        lastItemHeight = this.measureItemHeight(heightGetter, this.findViewHolderForAdapterPosition(row), viewType);
                    } else {
                        int spanSize = layoutManager.getSpanSizeLookup().getSpanSize(row);
                        // The last item has no next item to compare spans with, so it is measured
                        // directly into lastItemHeight. In grid mode lastItemHeight stays 0 until
                        // then, so earlier rows add height only when a grid row closes.
                        if (row == this.getAdapter().getItemCount() - 1) {
                            lastItemHeight = this.measureItemHeight(heightGetter, this.findViewHolderForAdapterPosition(row), viewType);
                        } else {
                            int nextSpanSize = layoutManager.getSpanSizeLookup().getSpanSize(row + 1);
                            spansSeen += spanSize;
                            // A row closes when the spans fill exactly or the next item would not
                            // fit. Example: 3 spans and span sizes 2 then 2 give spansSeen 2, and
                            // 2+2=4>3, so the row closes.
                            if (spansSeen == totalSpans || nextSpanSize + spansSeen > totalSpans) {
                                // a grid row is complete, so its height is added once
                                scrollDistance += this.measureItemHeight(heightGetter, this.findViewHolderForAdapterPosition(row), viewType);
                                spansSeen = 0;
                            }
                        }
                    }

                    scrollDistance += lastItemHeight;
                }

                this.scrollDistances.put(position, scrollDistance);
                row = scrollDistance;
                // The bar is shown only when the content is taller than the view plus the last
                // measured item height; this is evaluated only on a cache miss.
                this.showScrollBar = scrollDistance > this.getHeight() + lastItemHeight;
            }

            return row;
        } else {
            throw new IllegalStateException("calculateScrollDistanceToPosition() should only be called where the RecyclerView.Adapter is an instance of ItemHeightGetter");
        }
    }

    /**
     * Turns a fraction of the total distance into an adapter position by finding the item whose
     * [start, start+height) range holds it; the last item's range includes its end. Example:
     * heights 40, 40, 60 (total 140) and ratio 0.5 give 70, which is item 1. If no range matches
     * it returns itemCount*ratio. Without a provider it returns the same product, or the ratio
     * itself when there is no adapter.
     */
    private float getPositionFromRatio(float ratio) {
        int scrollDistance;
        if (this.getAdapter() instanceof com.android.ijoysoftlib.view.fastscroll.ScrollPositionProvider) {
            com.android.ijoysoftlib.view.fastscroll.ScrollPositionProvider heightGetter = (com.android.ijoysoftlib.view.fastscroll.ScrollPositionProvider) this.getAdapter();
            int requestedScrollDistance = (int) ((float) getTotalScrollDistance() * ratio);

            for (int i = 0; i < this.getAdapter().getItemCount(); ++i) {
                // After the first pass fills the cache, each of these calls is a lookup.
                scrollDistance = this.calculateScrollDistanceToPosition(i);
                int itemHeight = this.measureItemHeight(heightGetter, this.findViewHolderForAdapterPosition(i), this.getAdapter().getItemViewType(i));
                if (i == this.getAdapter().getItemCount() - 1) {
                    if (requestedScrollDistance >= scrollDistance && requestedScrollDistance <= scrollDistance + itemHeight) {
                        return (float) i;
                    }
                } else if (requestedScrollDistance >= scrollDistance && requestedScrollDistance < scrollDistance + itemHeight) {
                    return (float) i;
                }
            }

            return (float) this.getAdapter().getItemCount() * ratio;
        } else {
            return this.getAdapter() == null ? ratio : (float) this.getAdapter().getItemCount() * ratio;
        }
    }

    /**
     * Uses the same range scan as getPositionFromRatio, but on an absolute distance. It returns 0
     * when nothing matches, for example for a negative distance.
     */
    private int findMeasureAdapterFirstVisiblePosition(int scrollDistance) {
        if (this.getAdapter() instanceof com.android.ijoysoftlib.view.fastscroll.ScrollPositionProvider) {
            com.android.ijoysoftlib.view.fastscroll.ScrollPositionProvider heightGetter = (com.android.ijoysoftlib.view.fastscroll.ScrollPositionProvider) this.getAdapter();

            for (int i = 0; i < this.getAdapter().getItemCount(); ++i) {
                int distanceToPosition = this.calculateScrollDistanceToPosition(i);
                int itemHeight = this.measureItemHeight(heightGetter, this.findViewHolderForAdapterPosition(i), this.getAdapter().getItemViewType(i));
                if (i == this.getAdapter().getItemCount() - 1) {
                    if (scrollDistance >= distanceToPosition && scrollDistance <= distanceToPosition + itemHeight) {
                        return i;
                    }
                } else if (scrollDistance >= distanceToPosition && scrollDistance < distanceToPosition + itemHeight) {
                    return i;
                }
            }

            return 0;
        } else {
            throw new IllegalStateException("findMeasureAdapterFirstVisiblePosition() should only be called where the RecyclerView.Adapter is an instance of ItemHeightGetter");
        }
    }

    /**
     * Returns the cached height for the view type when it is positive. Otherwise it measures the
     * bound holder: top plus bottom decoration, less the special decoration height when the
     * decoration sum exceeds it, plus the view height. With no holder, or a non-positive result,
     * it asks heightGetter.getPositionAt instead. Example: decorations 20, special 8 and view 100
     * give 112, which is then cached for that type.
     */
    private int measureItemHeight(com.android.ijoysoftlib.view.fastscroll.ScrollPositionProvider heightGetter, ViewHolder holder, int viewType) {
        int cachedHeight = this.itemHeights.get(viewType);
        if (cachedHeight > 0) {
            return cachedHeight;
        } else if (holder == null) {
            cachedHeight = heightGetter.getPositionAt(this, viewType);
            this.itemHeights.put(viewType, cachedHeight);
            return cachedHeight;
        } else {
            int topMargin;
            int decoratedHeight;
            if (this.getLayoutManager() != null) {
                topMargin = this.getLayoutManager().getTopDecorationHeight(holder.itemView) + this.getLayoutManager().getBottomDecorationHeight(holder.itemView);
            } else {
                topMargin = 0;
            }

            decoratedHeight = this.getSpecialSingleDecorationHeight();
            // When the decoration sum is not larger than the special height, the decoration sum is
            // kept whole.
            if (topMargin > decoratedHeight) {
                topMargin -= decoratedHeight;
            }

            decoratedHeight = topMargin + holder.itemView.getHeight();
            if (decoratedHeight <= 0) {
                decoratedHeight = heightGetter.getPositionAt(this, viewType);
            }

            this.itemHeights.put(viewType, decoratedHeight);
            return decoratedHeight;
        }
    }

    /**
     * Both caches are cleared together because the cumulative distances are built from the cached
     * heights.
     */
    private void clearCaches() {
        this.scrollDistances.clear();
        this.itemHeights.clear();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // A scroll state other than 0 means the list is not idle. The thumb is repositioned and
        // drawn only then, while dragging, or while it is still fading out.
        if (this.fastScrollEnabled && (this.getScrollState() != 0 || this.scroller.isDragging() || this.scroller.getAlpha() > 0)) {
            this.updateScrollBarPosition();
            if (this.showScrollBar) {
                this.scroller.draw(canvas);
            }
        }

    }

    /**
     * Returns the largest scroll offset: content height plus view paddings and special decoration
     * height, minus the view height. Example: content 2000, no padding or decoration, height 800
     * gives 1200.
     */
    protected int computeScrollOffset(int scrollRange) {
        int verticalScrollbarPosition = this.getHeight();
        return this.getPaddingTop() + scrollRange + this.getPaddingBottom() - verticalScrollbarPosition + this.getSpecialSingleDecorationHeight();
    }

    /**
     * This is the distance the thumb's top can travel. Example: 800 - 0 - 0 - 20 - 20 - 60 thumb =
     * 700.
     */
    protected int getAvailableScrollBarHeight() {
        return this.getHeight() - this.getPaddingTop() - this.getPaddingBottom() - this.fastScrollPaddingTop - this.fastScrollPaddingBottom - this.scroller.getThumbHeight();
    }

    public int getFastScrollBarBottom() {
        return this.getHeight() - this.getPaddingBottom() - this.fastScrollPaddingBottom;
    }

    public int getFastScrollBarTop() {
        return this.getPaddingTop() + this.fastScrollPaddingTop;
    }

    public int getScrollBarThumbHeight() {
        return this.scroller.getThumbHeight();
    }

    public int getScrollBarWidth() {
        return this.scroller.getThumbWidth();
    }

    /**
     * Sums getDecorationHeight over every attached SpecialItemDecoration; 0 when there are none.
     */
    protected int getSpecialSingleDecorationHeight() {
        int count = this.getItemDecorationCount();
        int specialHeight = 0;

        for (int i = 0; i < count; ++i) {
            ItemDecoration decoration = this.getItemDecorationAt(i);
            if (decoration instanceof SpecialItemDecoration) {
                specialHeight += ((SpecialItemDecoration) decoration).getDecorationHeight();
            }
        }

        return specialHeight;
    }

    /**
     * Sums the decoration tops; the estimate path adds this once the first item has scrolled past.
     */
    protected int getSpecialSingleDecorationTop() {
        int count = this.getItemDecorationCount();
        int specialTop = 0;

        for (int i = 0; i < count; ++i) {
            ItemDecoration decoration = this.getItemDecorationAt(i);
            if (decoration instanceof SpecialItemDecoration) {
                specialTop += ((SpecialItemDecoration) decoration).getDecorationTop();
            }
        }

        return specialTop;
    }

    protected boolean isReverseLayout() {
        return this.getLayoutManager() instanceof LinearLayoutManager ? ((LinearLayoutManager) this.getLayoutManager()).getReverseLayout() : false;
    }

    /**
     * Stops any fling, scrolls so the given fraction of the scroll range sits at the top, and
     * returns the section text for that fraction. It returns "" when the adapter is missing,
     * empty, or not a SectionTextProvider.
     */
    public String scrollToFractionWithText(float fractionPos) {
        if (this.getAdapter() != null && this.getAdapter().getItemCount() != 0) {
            this.stopScroll();
            int scrollPosition;
            int scrollOffset;
            View firstVisibleView;
            int scrollRange;
            float positionFromRatio;
            if (this.getAdapter() instanceof com.android.ijoysoftlib.view.fastscroll.ScrollPositionProvider) {
                positionFromRatio = this.getPositionFromRatio(fractionPos);
                scrollPosition = this.getTotalScrollDistance();
                scrollRange = this.computeScrollOffset(scrollPosition);
                scrollOffset = (int) ((float) scrollRange * fractionPos);
                // Finds the item containing the target offset; its start minus the target is zero
                // or negative. Example: range 1200 and fraction 0.25 give a target of 300; item 5
                // starting at 280 yields offset -20, which shifts it up by the part already
                // scrolled past.
                scrollPosition = this.findMeasureAdapterFirstVisiblePosition(scrollOffset);
                scrollRange = this.calculateScrollDistanceToPosition(scrollPosition);
                scrollOffset = scrollRange - scrollOffset;
            } else {
                // Uses the first attached child's height plus its decorations as the height of
                // every row.
                firstVisibleView = this.getChildAt(0);
                scrollRange = 0;
                if (this.getLayoutManager() != null) {
                    scrollRange = this.getLayoutManager().getTopDecorationHeight(firstVisibleView) + this.getLayoutManager().getBottomDecorationHeight(firstVisibleView);
                }

                int itemHeight = firstVisibleView.getHeight() + scrollRange;
                int itemCount = this.getAdapter().getItemCount();
                int totalSpans = 1;
                if (this.getLayoutManager() instanceof GridLayoutManager) {
                    GridLayoutManager layoutManager = (GridLayoutManager) this.getLayoutManager();
                    totalSpans = layoutManager.getSpanCount();
                    // Grid item counts become row counts, rounded up; for example, 10 items in 3
                    // spans give 4 rows.
                    itemCount = (int) Math.ceil((double) itemCount / totalSpans);
                }

                positionFromRatio = this.getPositionFromRatio(fractionPos);
                scrollRange = this.computeScrollOffset(itemCount * itemHeight);
                scrollPosition = (int) ((float) scrollRange * fractionPos);
                // Single span example: row height 100 and target 250 give offset -50 and position
                // 2.
                scrollOffset = -(scrollPosition % itemHeight);
                scrollPosition = totalSpans * scrollPosition / itemHeight;
            }

            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) this.getLayoutManager();
            if (linearLayoutManager != null) {
                linearLayoutManager.scrollToPositionWithOffset(scrollPosition, scrollOffset);
            }

            if (this.getAdapter() instanceof com.android.ijoysoftlib.view.fastscroll.SectionTextProvider) {
                // At fraction 1 the last item's text is used; otherwise the truncated ratio
                // position is used.
                scrollRange = (int) (fractionPos == 1.0F ? (float) (this.getAdapter().getItemCount() - 1) : positionFromRatio);
                return ((com.android.ijoysoftlib.view.fastscroll.SectionTextProvider) this.getAdapter()).getSectionText(scrollRange);
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Derives the current offset from the first child's decorated top, scales offset/range onto
     * the thumb travel, clamps it, and places the thumb at the right edge, or the left edge in
     * RTL. Example: offset 300, range 1200, travel 700 and top paddings 20 give y = 175 + 20 =
     * 195.
     */
    protected void updateScrollBarPosition() {
        View firstVisibleView = this.getChildAt(0);
        if (this.getAdapter() != null && this.getLayoutManager() != null && firstVisibleView != null) {
            int firstVisibleItemTop = this.getLayoutManager().getDecoratedTop(firstVisibleView);
            int firstVisibleItemPosition = this.getChildAdapterPosition(firstVisibleView);
            long scrollRange;
            int scrollOffset;
            if (this.getAdapter() instanceof com.android.ijoysoftlib.view.fastscroll.ScrollPositionProvider) {
                int totalScrollDistance = this.getTotalScrollDistance();
                int scrollDistanceToPosition = this.calculateScrollDistanceToPosition(firstVisibleItemPosition);
                scrollRange = this.computeScrollOffset(totalScrollDistance);
                // Once scrolled, the decorated top is negative, so subtracting it adds the part of
                // the first item already hidden.
                scrollOffset = scrollDistanceToPosition - firstVisibleItemTop + this.getPaddingTop();
            } else {
                // The middle child supplies the height estimate, while firstVisibleItemTop still
                // comes from child 0.
                firstVisibleView = this.getChildAt(this.getChildCount() / 2);
                int topDecorationHeight = this.getLayoutManager().getTopDecorationHeight(firstVisibleView);
                int firstItemHeight = topDecorationHeight + this.getLayoutManager().getBottomDecorationHeight(firstVisibleView) + firstVisibleView.getHeight();
                int estimatedItemCount = this.getAdapter().getItemCount();
                if (this.getLayoutManager() instanceof GridLayoutManager) {
                    GridLayoutManager layoutManager = (GridLayoutManager) this.getLayoutManager();
                    int totalSpans = layoutManager.getSpanCount();
                    // In a grid the adapter position becomes a row index.
                    firstVisibleItemPosition /= totalSpans;
                    estimatedItemCount = (int) Math.ceil((double) estimatedItemCount / totalSpans);
                }

                scrollRange = this.computeScrollOffset(estimatedItemCount * firstItemHeight);
                scrollOffset = firstVisibleItemPosition * firstItemHeight - firstVisibleItemTop + this.getPaddingTop();
                if (firstVisibleItemPosition > 0) {
                    scrollOffset += this.getSpecialSingleDecorationTop();
                }

                this.showScrollBar = scrollRange > (long) firstItemHeight;
            }

            // A non-positive range means the content fits, so the thumb is hidden and parked at
            // (-1, -1).
            if (scrollRange <= 0L) {
                this.scroller.setAlpha(0);
                this.scroller.setScrollPosition(-1, -1);
            } else {
                int availableScrollBarHeight = this.getAvailableScrollBarHeight();
                // Long arithmetic keeps offset × travel from overflowing an int before the
                // division.
                long scrollPosition = (long) scrollOffset * (long) availableScrollBarHeight / scrollRange + (long) this.fastScrollPaddingTop + (long) this.getPaddingTop();
                int y = (int) Math.max(0L, Math.min(availableScrollBarHeight + this.fastScrollPaddingTop + this.getPaddingTop(), scrollPosition));
                int x = 0;
                // In RTL, x stays 0 so the thumb sits at the left edge.
                if (!ViewUtils.isRtl(this)) {
                    x = this.getWidth() - this.scroller.getThumbWidth();
                }

                this.scroller.setScrollPosition(x, y);
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.clearCaches();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // A DOWN on the thumb starts this view's own press and intercepts the gesture. A DOWN
        // elsewhere in the hit area goes to the scroller, which may start its drag. UP or CANCEL
        // goes to an active scroller drag.
        if (action == MotionEvent.ACTION_DOWN) {
            if (this.showScrollBar && this.scroller.isPointOnThumb((int) ev.getX(), (int) ev.getY())) {
                this.isDragging = true;
                return true;
            }
            if (this.showScrollBar && this.scroller.isPointInHitArea((int) ev.getX(), (int) ev.getY())) {
                this.scroller.onTouchEvent(ev);
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            if (this.scroller.isDragging()) {
                this.scroller.onTouchEvent(ev);
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Clearing here forces showScrollBar and the distances to be recomputed against the new
        // height.
        if (this.lastHeight == 0 || this.getHeight() != this.lastHeight) {
            this.clearCaches();
            this.lastHeight = this.getHeight();
        }

        this.scroller.layoutThumb(this.getMeasuredWidth(), this.getMeasuredHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // During a thumb press, moves are swallowed; releasing while still over the thumb jumps
        // the list to position 0. An active scroller drag receives every event instead of the
        // list.
        if (this.isDragging) {
            int action = ev.getAction();
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                return true;
            } else {
                this.isDragging = false;
                if (this.showScrollBar && this.scroller.isPointOnThumb((int) ev.getX(), (int) ev.getY())) {
                    this.scrollToPosition(0);
                }

                return true;
            }
        } else if (this.scroller.isDragging()) {
            this.scroller.onTouchEvent(ev);
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // The observer moves from the old adapter to the new one, so only the current adapter's
        // changes clear the caches.
        if (this.getAdapter() != null) {
            this.getAdapter().unregisterAdapterDataObserver(this.dataObserver);
        }

        if (adapter != null) {
            adapter.registerAdapterDataObserver(this.dataObserver);
        }

        this.clearCaches();
        super.setAdapter(adapter);
    }

    public void setAutoHideDelay(int hideDelay) {
        this.scroller.setAutoHideDelay(hideDelay);
    }

    public void setAutoHideEnabled(boolean autoHideEnabled) {
        this.scroller.setAutoHide(autoHideEnabled);
    }

    public void setAutoReverse(boolean autoReverse) {
        this.autoReverse = autoReverse;
        // The autoReverse flag is passed to the scroller as its always-shown setting.
        this.scroller.setThumbAlwaysShown(autoReverse);
    }

    public void setFastScrollEnabled(boolean fastScrollEnabled) {
        this.fastScrollEnabled = fastScrollEnabled;
    }

    public void setFastScrollPaddingBottom(int bottom) {
        // The bottom padding is also applied as the thumb's bottom margin; the top padding is only
        // stored.
        this.fastScrollPaddingBottom = bottom;
        this.scroller.setThumbBottomMargin(bottom);
    }

    public void setFastScrollPaddingTop(int top) {
        this.fastScrollPaddingTop = top;
    }

    public void setFastToppingDrawable(Drawable drawable) {
        this.scroller.setThumbDrawable(drawable);
    }

    public void setFastToppingEnable(boolean enable) {
        this.scroller.setThumbEnabled(enable);
    }

    public void setFastToppingSize(int size) {
        this.scroller.setThumbWidth(size);
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        // Orientation 0 is horizontal; fast scroll is turned off and is not turned back on when a
        // vertical manager is set later.
        if (layout instanceof LinearLayoutManager && ((LinearLayoutManager) layout).getOrientation() == 0) {
            this.setFastScrollEnabled(false);
        }

        super.setLayoutManager(layout);
    }

    public void setScrollBarIcon(Drawable thumb) {
        this.scroller.setTrackDrawable(thumb);
    }

    public void setThumbPressListener(FastScrollListener listener) {
        this.scroller.setFastScrollListener(listener);
    }

    public void setToastBgColor(int color) {
        this.scroller.setBubbleColor(color);
    }

    public void setToastPosition(int bubblePosition) {
        this.scroller.setBubbleTextStyle(bubblePosition);
    }

    public void setToastTextColor(int color) {
        this.scroller.setBubbleTextColor(color);
    }

    public void setToastTextSize(float size) {
        this.scroller.setBubbleTextSize(size);
    }

    public void setToastTypeface(Typeface typeface) {
        this.scroller.setBubbleTypeface(typeface);
    }

    public void setToppingBottomPadding(int padding) {
        // Only the scroller margin changes; fastScrollPaddingBottom, used for the thumb travel,
        // stays as it was.
        this.scroller.setThumbBottomMargin(padding);
    }

    public void setToppingClickListener(FastScrollStyle listener) {
    }

    /**
     * Every adapter notification clears both caches, since any insert, remove, move or change can
     * shift the cumulative distances.
     */
    private class DataObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onChanged() {
            FastScrollRecyclerView.this.clearCaches();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            FastScrollRecyclerView.this.clearCaches();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            FastScrollRecyclerView.this.clearCaches();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            FastScrollRecyclerView.this.clearCaches();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            FastScrollRecyclerView.this.clearCaches();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            FastScrollRecyclerView.this.clearCaches();
        }
    }

    /** True while the user holds the fast-scroll thumb. */
    public boolean isThumbPress() {
        return scroller != null && scroller.isDragging();
    }
}
