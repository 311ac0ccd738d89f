// Stand-in for the ijoysoft library's AVLoadingIndicatorView (a loading animation view, not served
// by any registry): a plain View; only the members the app calls.
package com.android.ijoysoftlib.view.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    private int indicatorColor;

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        invalidate();
    }
}
