package com.lfj.common.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Written from its callers: the "com.lfj" common view library's horizontal scroll view with jumps to the ends.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {
    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void scrollToStart() {
        scrollTo(0, 0);
    }

    public void scrollToEnd() {
        if (getChildCount() > 0) {
            scrollTo(getChildAt(0).getWidth() - getWidth(), 0);
        }
    }

    public void smoothScrollToStart(int duration) {
        ObjectAnimator.ofInt(this, "scrollX", getScrollX(), 0).setDuration(duration).start();
    }
}
