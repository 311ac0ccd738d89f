/*
 * Decides once after inflation whether it holds exactly two children. Measuring gives both
 * children their natural size first. If together they exceed the available width, the first child
 * is measured again at exactly the width that remains. Layout then places them edge to edge from
 * the start side, mirrored in right-to-left layouts.
 */
package com.prisario.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import util.ViewUtils;

/**
 * Lays out exactly two children side by side, centred vertically, shrinking the first so the
 * second always keeps its natural width; with any other child count no child is measured or laid
 * out.
 */
public class FitHorizontalLayout extends ViewGroup {
    /**
     * Fixed once after inflation, so children added or removed later do not change the behaviour.
     */
    private boolean hasTwoChildren;

    public FitHorizontalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hasTwoChildren = getChildCount() == 2;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (hasTwoChildren) {
            View firstView = getChildAt(0);
            View secondView = getChildAt(1);
            // Vertical centring: a child's top is (height - childHeight) / 2. For example, height
            // 48 and child height 20 give 14 to 34.
            int height = b - t;
            int width = r - l;
            // In right-to-left layouts the first child sits flush with the right edge and the
            // second directly to its left.
            if (ViewUtils.isLayoutRtl(this)) {
                firstView.layout(
                        width - firstView.getMeasuredWidth(),
                        (height - firstView.getMeasuredHeight()) / 2,
                        width,
                        (firstView.getMeasuredHeight() + height) / 2);
                secondView.layout(
                        width - firstView.getMeasuredWidth() - secondView.getMeasuredWidth(),
                        (height - secondView.getMeasuredHeight()) / 2,
                        width - firstView.getMeasuredWidth(),
                        (height + secondView.getMeasuredHeight()) / 2);
            } else {
                firstView.layout(
                        0,
                        (height - firstView.getMeasuredHeight()) / 2,
                        firstView.getMeasuredWidth(),
                        (firstView.getMeasuredHeight() + height) / 2);
                secondView.layout(
                        firstView.getMeasuredWidth(),
                        (height - secondView.getMeasuredHeight()) / 2,
                        firstView.getMeasuredWidth() + secondView.getMeasuredWidth(),
                        (height + secondView.getMeasuredHeight()) / 2);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (hasTwoChildren) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            View firstView = getChildAt(0);
            View secondView = getChildAt(1);
            // A spec of 0 is UNSPECIFIED mode with size 0, so each child reports its natural size.
            firstView.measure(0, 0);
            secondView.measure(0, 0);
            int firstWidth = firstView.getMeasuredWidth();
            int secondWidth = secondView.getMeasuredWidth();
            int height;
            // An EXACTLY height is used as given. In any other mode the taller child's natural
            // height is used.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                height = MeasureSpec.getSize(heightMeasureSpec);
            } else {
                height = Math.max(firstView.getMeasuredHeight(), secondView.getMeasuredHeight());
            }
            // Shrink the first child so that the second one always fits
            if (firstWidth + secondWidth > width) {
                // For example, width 300 with children of 250 and 100 gives 350 > 300, so the
                // first child is measured again at exactly 200.
                int availableWidth = width - secondWidth;
                firstView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
            // The width is always the spec size, whatever its mode.
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
