/*
 * Builds one equal-width TextView tab per adapter page inside a horizontal LinearLayout and paints
 * a sliding line under them. setViewPager registers a page listener, then builds the tabs through
 * notifyDataSetChanged. Scroll callbacks store the position and offset that onDraw reads, and page
 * selection recolours the titles via updateTabStyles. Tabs are rebuilt only when
 * notifyDataSetChanged is called, so it must be called again after the adapter's pages or titles
 * change.
 */
package com.prisario.gallery.view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of tab titles over a ViewPager, one per page title of its adapter, with a line under the
 * selected tab. Tapping a tab shows its page. The first child is the LinearLayout of tabs.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private int currentPosition;
    private float currentOffset;
    private int selectedTextColor = 0xFF000000;
    private int textColor = 0xFF888888;
    /**
     * Thickness of the indicator, 2dp turned into pixels once in the constructor, e.g. 4 px at a
     * density of 2.
     */
    private final int indicatorHeight;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the tab row to the strip's width so the weight-1 tabs share it.
        // setWillNotDraw(false) is needed, or onDraw, which paints the indicator, would be
        // skipped.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        // The indicator starts in the default selected text colour; setIndicatorColor changes it,
        // while setTextColors leaves it as it is.
        indicatorPaint.setColor(selectedTextColor);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateTabStyles();
            }
        });
        // The listener is added first and then the tabs are built, so the pager must already have
        // its adapter or the strip stays empty.
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        // Without a pager or adapter the tab row is left empty, and onDraw then returns without
        // drawing.
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local so each click listener captures its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            // Width 0 with weight 1 gives every tab an equal share of the row's width.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Places the indicator on the current page before any scroll callback arrives.
        currentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    private void updateTabStyles() {
        // Reads the pager rather than currentPosition, because onPageScrolled changes
        // currentPosition during a drag before any page is selected.
        int selected = pager == null ? 0 : pager.getCurrentItem();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View child = tabsContainer.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == selected ? selectedTextColor : textColor);
            }
            // Marking the child selected lets state-based drawables on the tab follow the
            // selection too.
            child.setSelected(i == selected);
        }
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    /** selected: colour of the current tab's title, normal: the other titles. */
    public void setTextColors(int selected, int normal) {
        selectedTextColor = selected;
        textColor = normal;
        updateTabStyles();
    }

    public void setTabTextColors(int selected, int normal) {
        setTextColors(selected, normal);
    }

    public void setColors(int selected, int normal) {
        setTextColors(selected, normal);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        // Clamped so that a position past the last tab, e.g. after the tabs were rebuilt with
        // fewer pages, still picks an existing view.
        View current = tabsContainer.getChildAt(Math.min(currentPosition, tabsContainer.getChildCount() - 1));
        float left = current.getLeft();
        float right = current.getRight();
        // Mid-swipe the edges move toward the next tab: with offset 0.25, current left 0 and next
        // left 200, left becomes 0.25*200 + 0.75*0 = 50.
        if (currentOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = currentOffset * next.getLeft() + (1f - currentOffset) * left;
            right = currentOffset * next.getRight() + (1f - currentOffset) * right;
        }
        int height = getHeight();
        // The bar covers the bottom indicatorHeight pixels of the strip, between the interpolated
        // edges.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }
}
