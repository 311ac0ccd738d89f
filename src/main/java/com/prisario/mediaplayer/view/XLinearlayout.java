/*
 * In horizontal orientation, re-measures the children from last to first so each can use at most
 * the space left of the child after it. It then shrinks the layout to the summed child widths plus
 * padding when that fits the parent width, keeping the height from the standard measure. Vertical
 * layouts keep the plain LinearLayout result.
 */
package com.prisario.mediaplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class XLinearlayout extends LinearLayout {

    public XLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    int childLeft;
    int childRight;
    private int remainingWidth;
    int totalHeight;

    int accumulatedHeight;

    private boolean isHorizontal() {
        return getOrientation() == HORIZONTAL;
    }

    /**
     * Right edge of child index when children are packed against the right padding: parentWidth
     * minus right padding minus the widths of all later children, e.g. parent 300, padding 10 and
     * one later child 80 wide give 210; each call recurses through every later child.
     */
    public int getChildOffset(int index, int childCount, int parentWidth) {
        if (index < childCount - 1) {
            return getChildOffset(index + 1, childCount, parentWidth) - getChildAt(index + 1).getMeasuredWidth();
        }
        return parentWidth - getPaddingRight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isHorizontal()) {
            return;
        }

        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = getMeasuredHeight();

        int childCount = getChildCount();

        childLeft = 0;
        childRight = 0;
        accumulatedHeight = 0;
        totalHeight = 0;

        remainingWidth = parentWidth;

        int measuredWidth = getPaddingLeft() + getPaddingRight();
        for (int i = childCount - 1; i >= 0; i--) {
            View child = getChildAt(i);
            // A height spec of 0 is UNSPECIFIED, so children pick their own height; the width cap
            // then shrinks to the left edge of the child just measured.
            child.measure(MeasureSpec.makeMeasureSpec(remainingWidth, MeasureSpec.AT_MOST), 0);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            measuredWidth += childWidth;

            childRight = getChildOffset(i, childCount, parentWidth);
            childLeft = childRight - childWidth;
            totalHeight = accumulatedHeight + childHeight;
            remainingWidth = childLeft;
        }

        // Shrinks to the summed child widths plus padding when they fit; otherwise takes the full parent width.
        if (measuredWidth <= parentWidth) {
            setMeasuredDimension(measuredWidth, parentHeight);
            return;
        }
        setMeasuredDimension(parentWidth, parentHeight);
    }
}
