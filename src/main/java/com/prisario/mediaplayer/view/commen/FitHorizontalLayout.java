/*
 * Lays out exactly two children side by side, each centred vertically. When both do not fit the
 * width, it narrows the first child so the second keeps its natural width. The two-child check is
 * made once in onFinishInflate. With any other child count, onLayout places nothing and measuring
 * falls back to the default View sizing.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FitHorizontalLayout extends ViewGroup {
    /**
     * This is fixed at inflation, so adding or removing children later does not update it.
     */
    private boolean hasTwoChildren;

    public FitHorizontalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        hasTwoChildren = getChildCount() == 2;
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (hasTwoChildren) {
            View child1 = getChildAt(0);
            View child2 = getChildAt(1);
            int height = b - t;
            // Positions are relative to this view and ignore padding. With height 100 and a child
            // 40 high, the child's top is 30 and its bottom 70.
            child1.layout(0, (height - child1.getMeasuredHeight()) / 2, child1.getMeasuredWidth(), (height + child1.getMeasuredHeight()) / 2);
            child2.layout(child1.getMeasuredWidth(), (height - child2.getMeasuredHeight()) / 2, child1.getMeasuredWidth() + child2.getMeasuredWidth(), (height + child2.getMeasuredHeight()) / 2);
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (hasTwoChildren) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            View child1 = getChildAt(0);
            View child2 = getChildAt(1);
            // A spec of 0 is UNSPECIFIED with size 0, so each child reports its natural size.
            child1.measure(0, 0);
            child2.measure(0, 0);

            int child1Width = child1.getMeasuredWidth();
            int child2Width = child2.getMeasuredWidth();

            int height;
            // An exact height is kept as given; otherwise the taller child sets the height, even
            // over an AT_MOST limit.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                height = MeasureSpec.getSize(heightMeasureSpec);
            } else {
                height = Math.max(child1.getMeasuredHeight(), child2.getMeasuredHeight());
            }

            // For example, with width 300 and children 200 and 150 wide, the first child is forced
            // to 150 so the second keeps its 150.
            if (child1Width + child2Width > widthSize) {
                child1.measure(MeasureSpec.makeMeasureSpec(widthSize - child2Width, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
            // The width is always the spec size, even in UNSPECIFIED mode, where that size may be
            // 0.
            setMeasuredDimension(widthSize, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
