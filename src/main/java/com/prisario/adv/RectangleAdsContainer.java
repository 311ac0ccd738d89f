package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame a medium-rectangle ad goes into; release empties it.
 */
public class RectangleAdsContainer extends FrameLayout {

    public RectangleAdsContainer(Context context) {
        super(context);
    }

    public RectangleAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void release() {
        removeAllViews();
    }
}
