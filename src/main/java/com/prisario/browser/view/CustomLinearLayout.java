/*
 * A LinearLayout that can render its current contents into a new bitmap, scaled down so that its
 * longer side equals a given size while keeping the aspect ratio.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class CustomLinearLayout extends LinearLayout {
    public CustomLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Works only once the view is laid out. For example, a 1000x500 view with maxSize 200 has
     * scale 2, giving a 200x100 bitmap. The matrix then scales by 0.2 on both axes. When height is
     * at least width, the height is fixed to maxSize instead.
     */
    public Bitmap captureScaledBitmap(int maxSize) {
        int width = getWidth();
        int height = getHeight();
        float scale = width / (float) height;
        int bitmapHeight;
        if (width > height) {
            width = maxSize;
            bitmapHeight = (int) (width / scale);
        } else {
            bitmapHeight = maxSize;
            width = (int) (bitmapHeight * scale);
        }
        Bitmap cacheBitmap = Bitmap.createBitmap(width, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cacheBitmap);
        Matrix matrix = new Matrix();
        matrix.setScale(width / (float) getWidth(), bitmapHeight / (float) getHeight());
        canvas.setMatrix(matrix);
        // Draws the whole view hierarchy through the scaling matrix into the off-screen canvas.
        draw(canvas);
        return cacheBitmap;
    }

}
