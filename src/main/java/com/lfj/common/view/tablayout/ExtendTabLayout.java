/*
 * A TabLayout that, right after setupWithViewPager builds its tabs, passes each tab and its index
 * to an optional strategy for further setup.
 */
package com.lfj.common.view.tablayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Written from its callers: the "com.lfj" common view library's tab layout: after setupWithViewPager each tab
 * is handed to the configuration strategy.
 */
public class ExtendTabLayout extends TabLayout {
    public interface TabConfigurationStrategy {
        void onConfigureTab(TabLayout.Tab tab, int position);
    }

    /**
     * Must be set before setupWithViewPager, since it is read only there.
     */
    private TabConfigurationStrategy strategy;

    public ExtendTabLayout(Context context) {
        super(context);
    }

    public ExtendTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabConfigurationStrategy(TabConfigurationStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager) {
        super.setupWithViewPager(viewPager);
        if (strategy != null) {
            // Each tab is visited once per setup call, in order from index 0.
            for (int i = 0; i < getTabCount(); i++) {
                strategy.onConfigureTab(getTabAt(i), i);
            }
        }
    }
}
