/*
 * A horizontally scrolling holder of tab views kept in one LinearLayout strip. Tabs are added and
 * removed through the strip, and selection marks only the view at the given index as selected.
 */
package com.lfj.common.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Written from its callers: a scrolling row of tab views (filled by TabPagerMediator); the
 * selected one is marked selected.
 */
public class CustomTabLayout extends HorizontalScrollView {
    /**
     * The scroll view's only child. HorizontalScrollView accepts a single direct child, so every
     * tab goes into this strip.
     */
    private final LinearLayout strip;

    public CustomTabLayout(Context context) {
        this(context, null);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        // A WRAP_CONTENT width lets the strip grow wider than the view, so it can scroll.
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void removeAllTabs() {
        strip.removeAllViews();
    }

    public void addTab(View tab) {
        strip.addView(tab);
    }

    public int getTabCount() {
        return strip.getChildCount();
    }

    public View getTabAt(int position) {
        return strip.getChildAt(position);
    }

    public void selectTab(int position) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            // An out-of-range position leaves every tab unselected.
            strip.getChildAt(i).setSelected(i == position);
        }
    }
}
