/*
 * A FrameLayout that tells the framework to delay its children's pressed state, as scrolling
 * containers do.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HelpInputFrameLayout extends FrameLayout {
    public HelpInputFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HelpInputFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Returning true holds back the press highlight briefly, so a touch that turns into a
        // scroll does not flash the child.
        return true;
    }
}
