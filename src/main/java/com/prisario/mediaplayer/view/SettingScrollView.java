/*
 * Records the vertical scroll offset reported by each onScrollChanged and exposes it through
 * getPosition. The value is 0 until the first scroll.
 */
package com.prisario.mediaplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class SettingScrollView extends ScrollView {
    private int scrollY;

    public SettingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scrollY = t;
    }

    public int getPosition() {
        return this.scrollY;
    }
}
