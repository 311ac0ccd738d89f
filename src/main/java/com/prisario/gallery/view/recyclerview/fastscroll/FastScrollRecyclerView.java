/*
 * Extends RecyclerView with a draggable fast-scroll thumb and a "topping" button, both drawn and
 * hit-tested by a FastScroller built in the constructor. Scroll position is measured in pixels.
 * When the adapter is a FastScrollSectionProvider, per-item offsets are summed from measured or
 * provided heights and cached; otherwise every row is taken to be as tall as one visible child.
 * draw calls updateScrollBar to place the thumb, and touch events go to the scroller or the
 * topping button. scrollToFraction maps a 0..1 fraction to a list position and returns that
 * position's section name. Both height caches are cleared on adapter data changes, adapter swaps,
 * height changes and configuration changes.
 */
package com.prisario.gallery.view.recyclerview.fastscroll;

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

import app.gallery.ui.AppFlags;
import app.res.StyleAttrs;
import app.spacing.SpacingDecoration;
import com.prisario.gallery.view.recyclerview.MultiSelectListener;
import app.util2.DensityUtils;
import util.ViewUtils;

public class FastScrollRecyclerView extends RecyclerView {
    /**
     * Draws and hit-tests the thumb and the topping button; it must exist before setAutoReverse
     * runs in the constructor, because that call forwards to it.
     */
    private final FastScroller scroller;
    private final DataObserver dataObserver;
    /**
     * Maps an adapter position to the pixel offset at which that item starts, counted from the top
     * of the list; the entry for position == item count holds the total scroll distance.
     */
    private final SparseIntArray heightCache;
    /**
     * Holds one height per key passed as getItemHeight's third argument; callers here pass the
     * view type, so items sharing a view type share one cached height.
     */
    private final SparseIntArray decorationHeightCache;
    private boolean hideTopping = false;
    private boolean thumbPressed = false;
    /**
     * Whether the content is tall enough to need the thumb; recomputed by
     * calculateScrollDistanceToPosition and updateScrollBar, and required both for drawing the
     * scroller and for intercepting touches.
     */
    private boolean scrollable;
    /**
     * When true the thumb track lies inside the view padding; when false it spans the full view
     * height.
     */
    private boolean clipToPadding = true;
    private boolean fastScrollEnabled;
    private boolean autoReverse;
    /**
     * lastHeight is the view height seen at the previous layout, used to drop cached offsets when
     * the view is resized.
     */
    private int fastScrollPaddingTop, fastScrollPaddingBottom, lastHeight;

    public FastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Defaults: fast scroll and auto-reverse on, both fast-scroll paddings 10dp; recycle sits
        // in finally so the TypedArray is returned even if a read throws.
        TypedArray styled = context.obtainStyledAttributes(attrs, StyleAttrs.FastScrollRecyclerView, defStyle, 0);
        try {
            fastScrollEnabled = styled.getBoolean(StyleAttrs.FastScrollRecyclerView_fastScrollEnabled, true);
            autoReverse = styled.getBoolean(StyleAttrs.FastScrollRecyclerView_autoReverse, true);
            fastScrollPaddingTop = styled.getInt(StyleAttrs.FastScrollRecyclerView_fastScrollPaddingTop, DensityUtils.dpToPx(context, 10.0F));
            fastScrollPaddingBottom = styled.getInt(StyleAttrs.FastScrollRecyclerView_fastScrollPaddingBottom, DensityUtils.dpToPx(context, 10.0F));
        } finally {
            styled.recycle();
        }
        scroller = new FastScroller(context, this, attrs);
        setAutoReverse(autoReverse);
        dataObserver = new DataObserver();
        heightCache = new SparseIntArray();
        decorationHeightCache = new SparseIntArray();
        // The built-in vertical scroll bar is turned off so only the custom thumb shows.
        setVerticalScrollBarEnabled(false);
    }

    /**
     * Static hook that DataObserver uses to clear both caches on any adapter change.
     */
    static void invalidateHeights(FastScrollRecyclerView rv) {
        rv.clearHeightCaches();
    }

    /**
     * Offset of the position one past the last item, which is the full content height as summed by
     * calculateScrollDistanceToPosition.
     */
    private int calculateTotalScrollDistance() {
        return calculateScrollDistanceToPosition(getAdapter().getItemCount());
    }

    /**
     * Sums the heights of items 0..position-1 and requires an adapter that implements
     * FastScrollSectionProvider. A cached result returns at once. Otherwise the loop records the
     * start offset of every item it passes, so later calls for smaller positions become cache
     * hits.
     */
    private int calculateScrollDistanceToPosition(int position) {
        if (!(getAdapter() instanceof FastScrollSectionProvider)) {
            throw new IllegalStateException(
                    "calculateScrollDistanceToPosition() should only be called where the RecyclerView.Adapter is an instance of ItemHeightGetter");
        }

        if (this.heightCache.indexOfKey(position) >= 0) {
            return this.heightCache.get(position);
        }

        FastScrollSectionProvider itemHeightGetter = (FastScrollSectionProvider) getAdapter();

        int totalScrollDistance = 0;
        int itemHeight = 0;
        int currentRow = 0;
        int columnsPerRow = 1;

        GridLayoutManager layoutManager = null;
        if (getLayoutManager() instanceof GridLayoutManager) {
            layoutManager = (GridLayoutManager) getLayoutManager();
            columnsPerRow = layoutManager.getSpanCount();
        }

        for (int i = 0; i < position; i++) {
            this.heightCache.put(i, totalScrollDistance);
            final int viewType = getAdapter().getItemViewType(i);
            // In a linear layout each item adds its own height, read from its bound view when one
            // exists.
            if (layoutManager == null) {
                itemHeight = getItemHeight(itemHeightGetter,
                        findViewHolderForAdapterPosition(i), viewType);
            } else {
                int width = layoutManager.getSpanSizeLookup().getSpanSize(i);
                if (i == (getAdapter().getItemCount() - 1)) {
                    itemHeight = getItemHeight(itemHeightGetter,
                            findViewHolderForAdapterPosition(i), viewType);
                } else {
                    // In a grid a row's height is added once, at the item that fills the row or
                    // after which the next item would not fit; itemHeight stays 0 for the other
                    // items and is set only for the adapter's last item. Example: span count 3,
                    // all spans 1: items 0 and 1 leave currentRow at 1 and 2, and item 2 reaches
                    // 3, resets it and adds one row height.
                    int nextWidth = layoutManager.getSpanSizeLookup().getSpanSize(i + 1);
                    currentRow += width;
                    if (currentRow == columnsPerRow || (currentRow + nextWidth > columnsPerRow)) {
                        currentRow = 0;
                        totalScrollDistance += getItemHeight(itemHeightGetter,
                                findViewHolderForAdapterPosition(i), viewType);
                    }
                }
            }
            totalScrollDistance += itemHeight;
        }
        this.heightCache.put(position, totalScrollDistance);
        // The content counts as scrollable only when it exceeds the view height by more than the
        // last itemHeight read in the loop, which is 0 in a grid unless the adapter's last item
        // was reached.
        scrollable = totalScrollDistance > getHeight() + itemHeight;
        return totalScrollDistance;
    }

    /**
     * With a section provider, finds the item whose [start, end) pixel span contains fraction ×
     * total height, the last item's end being inclusive, and falls back to fraction × item count
     * when none matches. Example: total 1000 px and fraction 0.25 give 250 px, which falls in the
     * item spanning 200–300. Without a provider the result is fraction × item count, or the
     * fraction itself when there is no adapter.
     */
    private float positionFromScrollFraction(float fraction) {
        if (getAdapter() instanceof FastScrollSectionProvider) {
            FastScrollSectionProvider itemHeightGetter =
                    (FastScrollSectionProvider) getAdapter();

            int totalHeight = calculateTotalScrollDistance();
            final int heightToFindPositionFor = (int) (fraction * totalHeight);

            for (int i = 0; i < getAdapter().getItemCount(); i++) {
                int startHeightForPosition = calculateScrollDistanceToPosition(i);
                int endHeightForPosition = startHeightForPosition +
                        getItemHeight(itemHeightGetter,
                                findViewHolderForAdapterPosition(i),
                                getAdapter().getItemViewType(i));

                if (i == getAdapter().getItemCount() - 1) {
                    if (heightToFindPositionFor >= startHeightForPosition &&
                            heightToFindPositionFor <= endHeightForPosition) {
                        return i;
                    }
                } else if (heightToFindPositionFor >= startHeightForPosition &&
                        heightToFindPositionFor < endHeightForPosition) {
                    return i;
                }
            }
            return fraction * getAdapter().getItemCount();
        } else {
            return getAdapter() == null ? fraction :
                    fraction * getAdapter().getItemCount();
        }
    }

    /**
     * Runs the same span search as positionFromScrollFraction on a raw pixel offset, returning the
     * item that contains scrollY, or 0 when no item does (a negative offset or one past the end).
     */
    private int findMeasureAdapterFirstVisiblePosition(int scrollY) {
        if (!(getAdapter() instanceof FastScrollSectionProvider)) {
            throw new IllegalStateException(
                    "findMeasureAdapterFirstVisiblePosition() should only be called where the RecyclerView.Adapter is an instance of ItemHeightGetter");
        }

        FastScrollSectionProvider itemHeightGetter = (FastScrollSectionProvider) getAdapter();

        for (int i = 0; i < getAdapter().getItemCount(); i++) {
            int startHeightForPosition = calculateScrollDistanceToPosition(i);
            int endHeightForPosition = startHeightForPosition +
                    getItemHeight(itemHeightGetter,
                            findViewHolderForAdapterPosition(i),
                            getAdapter().getItemViewType(i));

            if (i == getAdapter().getItemCount() - 1) {
                if (scrollY >= startHeightForPosition && scrollY <= endHeightForPosition) {
                    return i;
                }
            } else if (scrollY >= startHeightForPosition && scrollY < endHeightForPosition) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns a cached height above zero at once. Otherwise, if the holder is bound, uses its view
     * height plus top and bottom decoration, less the summed SpacingDecoration extent when the
     * decorations exceed it. Example: decorations 24, extent 16, view 200 → 208. If that yields
     * nothing, it asks the provider. A result of 0 is cached too but is recomputed on the next
     * call.
     */
    private int getItemHeight(FastScrollSectionProvider itemHeightGetter,
                              RecyclerView.ViewHolder holder, int position) {
        int itemHeight = decorationHeightCache.get(position);
        if (itemHeight > 0) {
            return itemHeight;
        }

        if (holder != null) {
            int topHeight = (getLayoutManager() != null
                    ? getLayoutManager().getTopDecorationHeight(holder.itemView) +
                    getLayoutManager().getBottomDecorationHeight(holder.itemView) : 0);

            int specialTopHeight = getSpecialSingleDecorationHeight();
            if (topHeight > specialTopHeight) {
                topHeight = topHeight - specialTopHeight;
            }
            itemHeight = topHeight + holder.itemView.getHeight();
        }

        if (itemHeight <= 0) {
            itemHeight = itemHeightGetter.getItemHeight(this, position);
        }

        decorationHeightCache.put(position, itemHeight);
        return itemHeight;
    }

    private void clearHeightCaches() {
        heightCache.clear();
        decorationHeightCache.clear();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The bar is updated only while a scroll is in progress, the thumb is pressed or the
        // scroller is still visible (alpha above 0), and it is drawn only if updateScrollBar left
        // scrollable true.
        if (fastScrollEnabled
                && (getScrollState() != RecyclerView.SCROLL_STATE_IDLE || scroller.isThumbPressed() || scroller
                .getAlpha() > 0)) {
            updateScrollBar();

            if (scrollable) {
                scroller.draw(canvas);
            }
        }
    }

    /**
     * Turns content height into the maximum scroll offset: content plus vertical padding, minus
     * the viewport, plus the summed SpacingDecoration extent. Example: content 5000, paddings 20
     * and 20, height 1000, extent 0 → 4040. Zero or less means the content fits.
     */
    protected int getPaddingAdjustedScrollRange(int scrollRange) {
        return scrollRange + getPaddingTop() + getPaddingBottom() - getHeight() + getSpecialSingleDecorationHeight();
    }

    /**
     * Distance the thumb's top can travel: the view height minus both fast-scroll paddings, the
     * view padding when clipping, and the thumb height. Example: height 1000, no padding,
     * fast-scroll paddings 10 and 10, thumb 50 → 930.
     */
    protected int getAvailableScrollBarHeight() {
        final int bottom;
        final int top;
        if (clipToPadding) {
            bottom = getHeight() - getPaddingTop() - getPaddingBottom() - fastScrollPaddingTop;
            top = fastScrollPaddingBottom;
        } else {
            bottom = getHeight() - fastScrollPaddingTop;
            top = fastScrollPaddingBottom;
        }
        return bottom - top - scroller.getThumbHeight();
    }

    /**
     * Bottom edge of the track: the view height, less the bottom view padding when clipping, less
     * fastScrollPaddingBottom.
     */
    public int getFastScrollBarBottom() {
        final int bottom;
        final int top;
        if (clipToPadding) {
            bottom = getHeight() - getPaddingBottom();
            top = fastScrollPaddingBottom;
        } else {
            bottom = getHeight();
            top = fastScrollPaddingBottom;
        }

        return bottom - top;
    }

    public int getFastScrollBarTop() {
        if (clipToPadding) {
            return getPaddingTop() + fastScrollPaddingTop;
        } else {
            return fastScrollPaddingTop;
        }
    }

    public int getScrollBarThumbHeight() {
        return scroller.getThumbHeight();
    }

    public int getScrollBarWidth() {
        return scroller.getWidth();
    }

    /**
     * Sums getExtent over every SpacingDecoration; added to the scroll range and subtracted from
     * measured decoration heights.
     */
    protected int getSpecialSingleDecorationHeight() {
        int decoration = 0;
        for (int i = 0, c = getItemDecorationCount(); i < c; i++) {
            ItemDecoration item = getItemDecorationAt(i);
            if (item instanceof SpacingDecoration) {
                decoration += ((SpacingDecoration) item).getExtent();
            }
        }
        return decoration;
    }

    /**
     * Sums the leading spacing of every SpacingDecoration; updateScrollBar adds it to
     * currentScroll past position 0.
     */
    protected int getSpecialSingleDecorationTop() {
        int decoration = 0;
        for (int i = 0, c = getItemDecorationCount(); i < c; i++) {
            ItemDecoration item = getItemDecorationAt(i);
            if (item instanceof SpacingDecoration) {
                decoration += ((SpacingDecoration) item).getLeadingSpacing();
            }
        }
        return decoration;
    }

    protected boolean isReverseLayout() {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) getLayoutManager()).getReverseLayout();
        } else {
            return false;
        }
    }

    public boolean isThumbPress() {
        return scroller != null && scroller.isThumbPressed();
    }

    /**
     * Returns an empty string when the adapter is missing, empty or not a MultiSelectListener. A
     * running fling is stopped first so it cannot carry the list away from the jump.
     */
    public String scrollToFraction(float fraction) {
        if (getAdapter() == null || getAdapter().getItemCount() == 0) {
            return "";
        }

        stopScroll();

        float positionFloat;
        int rowIndex, gridY;
        // Finds the item covering the target pixel offset and scrolls it to a negative offset
        // equal to how far the target lies inside it, so gridY is at most 0 and the item's top
        // sits above the view.
        if (getAdapter() instanceof FastScrollSectionProvider) {
            positionFloat = positionFromScrollFraction(fraction);

            int totalHeight = calculateTotalScrollDistance();
            int totalRange = getPaddingAdjustedScrollRange(totalHeight);
            int scrollHeight = (int) (totalRange * fraction);

            rowIndex = findMeasureAdapterFirstVisiblePosition(scrollHeight);
            int yOffset = calculateScrollDistanceToPosition(rowIndex);

            gridY = yOffset - scrollHeight;
        } else {
            // Without a provider, every row is taken to be as tall as the first child plus its
            // decorations. Example: row 200 px, 3 columns, scrollHeight 5050 → rowIndex 3 × 5050 /
            // 200 = 75 and gridY = -(5050 % 200) = -50.
            View view = getChildAt(0);

            // Height in pixels of one row
            int layoutRowHeight = (getLayoutManager() != null ?
                    getLayoutManager().getTopDecorationHeight(view) +
                            getLayoutManager().getBottomDecorationHeight(view) : 0);
            layoutRowHeight += view.getHeight();

            // True number of rows in grid
            int rowCount = getAdapter().getItemCount();

            int columnsPerRow = 1;
            if (getLayoutManager() instanceof GridLayoutManager) {
                GridLayoutManager layoutManager = (GridLayoutManager) getLayoutManager();
                columnsPerRow = layoutManager.getSpanCount();
                rowCount = (int) Math.ceil(rowCount / (double) columnsPerRow);
            }

            positionFloat = positionFromScrollFraction(fraction);

            // Max height in pixels the the rows can be scrolled
            int totalRange = getPaddingAdjustedScrollRange(rowCount * layoutRowHeight);
            int scrollHeight = (int) (totalRange * fraction);

            rowIndex = columnsPerRow * scrollHeight / layoutRowHeight;
            gridY = -(scrollHeight % layoutRowHeight);
        }

        // Needs a LinearLayoutManager or a subclass such as GridLayoutManager; any other type
        // throws ClassCastException on this cast.
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(rowIndex, gridY);
        }

        if (getAdapter() instanceof MultiSelectListener) {
            // A fraction of exactly 1 picks the last item; any other fraction truncates
            // positionFloat to an index.
            int index = (int) (fraction == 1 ? getAdapter().getItemCount() - 1 : positionFloat);
            return ((MultiSelectListener) getAdapter()).getSectionName(index);
        }

        return "";
    }

    /**
     * Works from the first visible child. currentScroll is that item's start offset, minus its
     * decorated top (0 or less once it is partly scrolled off), plus top padding; totalScroll is
     * the padding-adjusted range. It also sets the topping button's visibility, and does nothing
     * when there is no adapter, layout manager or child.
     */
    protected void updateScrollBar() {
        View view = getChildAt(0);
        if (getAdapter() != null && getLayoutManager() != null && view != null) {
            final int offset = getLayoutManager().getDecoratedTop(view);
            int position = getChildAdapterPosition(view);

            final int currentScroll;
            final int totalScroll;

            if (getAdapter() instanceof FastScrollSectionProvider) {
                totalScroll = getPaddingAdjustedScrollRange(calculateTotalScrollDistance());
                currentScroll = calculateScrollDistanceToPosition(position) - offset
                        + getPaddingTop();
            } else {
                // Without a provider, row height is taken from the middle visible child. In a
                // grid, position becomes a row index and the row count is rounded up: 10 items in
                // 3 columns → 4 rows.
                view = getChildAt(getChildCount() / 2);

                final int topDecorationHeight = (getLayoutManager() != null ?
                        getLayoutManager().getTopDecorationHeight(view) : 0);
                final int bottomDecorationHeight = (getLayoutManager() != null ?
                        getLayoutManager().getBottomDecorationHeight(view) : 0);

                // Height in pixels of one row
                int layoutRowHeight = topDecorationHeight + bottomDecorationHeight;
                layoutRowHeight += view.getHeight();

                // True number of rows in grid
                int rowCount = getAdapter().getItemCount();

                if (getLayoutManager() instanceof GridLayoutManager) {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) getLayoutManager();
                    int columnsPerRow = gridLayoutManager.getSpanCount();

                    position = position / columnsPerRow;
                    rowCount = (int) Math.ceil(rowCount / (double) columnsPerRow);
                }

                totalScroll = getPaddingAdjustedScrollRange(rowCount *
                        layoutRowHeight);
                int rowScroll = position * layoutRowHeight - offset + getPaddingTop();
                // Leading SpacingDecoration spacing is added only when position is above 0.
                currentScroll = position > 0 ? rowScroll + getSpecialSingleDecorationTop() : rowScroll;

                // In this branch scrollable means the range exceeds one row height.
                scrollable = totalScroll > layoutRowHeight;
            }

            // 正常方向滚过半屏时显示置顶按钮，反向时未接近底部才显示
            boolean showToping = false;
            if (autoReverse && AppFlags.showHidden) {
                if (totalScroll > getHeight() && currentScroll < totalScroll - getHeight() / 2) {
                    showToping = true;
                }
            } else if (currentScroll > getHeight() / 2) {
                showToping = true;
            }

            // setHideTopping overrides the visibility computed above.
            if (hideTopping) {
                scroller.setToppingEnabled(false);
            } else {
                scroller.setToppingEnabled(showToping);
            }
            // With no scroll range the scroller is faded out and the thumb is placed at (-1, -1);
            // the topping state has already been updated before the return.
            if (totalScroll <= 0) {
                scroller.setAlpha(0);
                scroller.setThumbPosition(-1, -1);
                return;
            }

            // Thumb top = track start + currentScroll × available / totalScroll, computed in long
            // so the product cannot overflow int, then clamped to [0, track start + available].
            // Example: currentScroll 2020, totalScroll 4040, available 930, fast-scroll top
            // padding 10, no view padding → 10 + 465 = 475.
            final int availableScrollBarHeight = getAvailableScrollBarHeight();

            final long left;
            if (clipToPadding) {
                final long realTop = fastScrollPaddingTop + getPaddingTop() +
                        (long) currentScroll * availableScrollBarHeight / totalScroll;

                // Ensure that the scroll bar stays within the scrollable region
                left = Math.max(0, Math.min(availableScrollBarHeight +
                                fastScrollPaddingTop + getPaddingTop(),
                        realTop));

            } else {
                final long realTop = fastScrollPaddingTop +
                        (long) currentScroll * availableScrollBarHeight / totalScroll;

                // Ensure that the scroll bar stays within the scrollable region
                left = Math.max(0, Math.min(availableScrollBarHeight +
                                fastScrollPaddingTop,
                        realTop));
            }

            final int stop = (int) left;

            // The thumb hugs the right edge, or the left edge in right-to-left layouts.
            final int start;
            if (!ViewUtils.isLayoutRtl(this)) {
                start = getWidth() - scroller.getWidth();
            } else {
                start = 0;
            }

            scroller.setThumbPosition(start, stop);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change can change item sizes, so cached heights are dropped.
        clearHeightCaches();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Both branches need scrollable. A down on the topping button sets thumbPressed and
        // intercepts, so the rest of the gesture reaches onTouchEvent. A down near the thumb
        // starts a drag in the scroller.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (scrollable && scroller.isInTopping((int) event.getX(), (int) event.getY())) {
                thumbPressed = true;
                return true;
            } else if (scrollable && scroller.isNearThumb((int) event.getX(), (int) event.getY())) {
                scroller.handleTouchEvent(event);
                return true;
            }
        } else if ((event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) && scroller.isThumbPressed()) {
            // Release or cancel of a scroller drag is forwarded so the scroller can end it, and
            // the event still reaches super.
            scroller.handleTouchEvent(event);
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Offsets depend on the view height, so caches are cleared on the first layout and on each
        // height change; the scroller is resized on every layout.
        if (lastHeight == 0 || getHeight() != lastHeight) {
            clearHeightCaches();
            lastHeight = getHeight();
        }
        scroller.onSizeChanged(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the topping button is pressed every event is consumed. On release or cancel still
        // inside the button, the list jumps to the last item in reverse mode (autoReverse with
        // AppFlags.showHidden), otherwise to the first item.
        if (thumbPressed) {
            if (event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_CANCEL) {
                thumbPressed = false;
                if (scrollable && scroller.isInTopping((int) event.getX(), (int) event.getY())) {
                    if (autoReverse && AppFlags.showHidden) {
                        scrollToPosition(getAdapter().getItemCount() - 1);
                    } else {
                        scrollToPosition(0);
                    }
                }
            }

            return true;
        } else if (scroller.isThumbPressed()) {
            // During a thumb drag, events drive the scroller instead of scrolling the list.
            scroller.handleTouchEvent(event);
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Moves the observer from the old adapter to the new one and clears the caches, so offsets
        // from the previous adapter are not reused.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(dataObserver);
        }

        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }

        clearHeightCaches();
        super.setAdapter(adapter);
    }

    public void setAutoHideDelay(int delay) {
        scroller.setAutoHideDelay(delay);
    }

    public void setAutoHideEnabled(boolean enable) {
        scroller.setAutoHideEnabled(enable);
    }

    public void setAutoReverse(boolean reverse) {
        autoReverse = reverse;
        scroller.setAutoReverse(reverse);
    }

    public void setFastScrollEnabled(boolean enabled) {
        fastScrollEnabled = enabled;
    }

    public void setFastScrollPaddingBottom(int bottom) {
        // The same value becomes the topping button's bottom padding, and the scroller is re-laid
        // out at the current measured size.
        fastScrollPaddingBottom = bottom;
        scroller.setToppingBottomPadding(bottom);
        scroller.onSizeChanged(getMeasuredWidth(), getMeasuredHeight());
    }

    public void setFastScrollPaddingTop(int top) {
        fastScrollPaddingTop = top;
    }

    public void setFastScrollbarClipToPadding(boolean clipToPadding) {
        this.clipToPadding = clipToPadding;
    }

    public void setFastToppingDrawable(Drawable drawable) {
        scroller.setToppingDrawable(drawable);
    }

    public void setFastToppingEnable(boolean enable) {
        scroller.setToppingEnabled(enable);
    }

    public void setFastToppingSize(int size) {
        scroller.setToppingSize(size);
    }

    public void setHideTopping(boolean hide) {
        hideTopping = hide;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        // A horizontal LinearLayoutManager turns fast scroll off; a vertical one does not turn it
        // back on.
        if (layout instanceof LinearLayoutManager) {
            if (((LinearLayoutManager) layout).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                setFastScrollEnabled(false);
            }
        }
        super.setLayoutManager(layout);
    }

    public void setThumbPressListener(ThumbPressListener listener) {
        scroller.setThumbPressListener(listener);
    }

    public void setToastBgColor(int color) {
        scroller.setToastBgColor(color);
    }

    public void setToastPosition(int position) {
        scroller.setToastPosition(position);
    }

    public void setToastTextColor(int color) {
        scroller.setToastTextColor(color);
    }

    public void setToastTextSize(float size) {
        scroller.setToastTextSize(size);
    }

    public void setToastTypeface(Typeface typeface) {
        scroller.setToastTypeface(typeface);
    }

    public void setToppingBottomPadding(int padding) {
        scroller.setToppingBottomPadding(padding);
        // Re-lays out the scroller at once so the new padding takes effect.
        scroller.onSizeChanged(getMeasuredWidth(), getMeasuredHeight());
    }

    public void setToppingClickListener(ToppingClickListener listener) {
    }

    /**
     * Any change, insert, remove or move clears both caches, since item heights and the offsets of
     * later items may shift.
     */
    private class DataObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            FastScrollRecyclerView.invalidateHeights(FastScrollRecyclerView.this);
        }

        @Override
        public void onItemRangeChanged(int startPosition, int itemCount) {
            FastScrollRecyclerView.invalidateHeights(FastScrollRecyclerView.this);
        }

        @Override
        public void onItemRangeChanged(int startPosition, int itemCount, Object payload) {
            FastScrollRecyclerView.invalidateHeights(FastScrollRecyclerView.this);
        }

        @Override
        public void onItemRangeInserted(int startPosition, int itemCount) {
            FastScrollRecyclerView.invalidateHeights(FastScrollRecyclerView.this);
        }

        @Override
        public void onItemRangeRemoved(int startPosition, int itemCount) {
            FastScrollRecyclerView.invalidateHeights(FastScrollRecyclerView.this);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            FastScrollRecyclerView.invalidateHeights(FastScrollRecyclerView.this);
        }
    }
}
