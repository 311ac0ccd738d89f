/*
 * Measures a LinearLayout as a box 70% of the offered width with a height 1.37 times that width,
 * and narrows the width instead when that height does not fit. Both final sizes are forced with
 * EXACTLY specs.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LockAlbumLinearLayout extends LinearLayout {

    private float widthRatio = 0.7f;
    private float aspectRatio = 1.37f;

    public LockAlbumLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockAlbumLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Example: offered 1000x2000 gives w 700 and h 959, so the height becomes 959; offered
        // 1000x800 gives h 959 > 800, so w becomes 583 and the height stays 800.
        int w = (int) (widthSize * widthRatio);
        int h = (int) (w * 1.0f * aspectRatio);
        // Keep the aspect ratio; shrink the width when the height does not fit
        if (h > heightSize) {
            w = (int) (heightSize * 1.0f / aspectRatio);
        } else {
            heightSize = h;
        }
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
