package com.lfj.common.view.seekbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Written from its callers: the "com.lfj" common view library's FilterSeekBar: the plain seek bar stand-in.
 */
public class FilterSeekBar extends SeekBar {
    public FilterSeekBar(Context context) {
        super(context);
    }

    public FilterSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
