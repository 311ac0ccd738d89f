/*
 * A ViewPager that measures every child at its natural height and then sizes itself exactly to the
 * tallest height it has seen.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class MaxHeightViewPager extends ViewPager {
    /**
     * This value is never reset, so across measure passes it only grows. The pager does not shrink
     * when children get shorter.
     */
    private int maxChildHeight;

    public MaxHeightViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);
            // An UNSPECIFIED height lets each child report its full natural height, without being
            // limited by the parent.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if (h > maxChildHeight)
                maxChildHeight = h;
        }
        // The pager itself is measured exactly as tall as its tallest child.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
