package com.lfj.common.view.seekbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Written from its callers: the "com.lfj" common view library's CustomSeekBar: the plain seek bar stand-in.
 */
public class CustomSeekBar extends SeekBar {
    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
