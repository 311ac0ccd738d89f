/*
 * Image view that clips its drawing to a rectangle with individually sized rounded corners. Corner
 * sizes come from layout attributes, and each unset corner falls back to the shared radius. The
 * view size is cached at layout time and used to build the clip path before the image is drawn.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.resources.StyleableIds;

public class RadiuImageView extends AppCompatImageView {

    private int radius = 0;
    private int topLeft;
    private int topRight;
    private int bottomRight;
    private int bottomLeft;
    /**
     * Attribute fallback for every size; a corner equal to it is treated as unset.
     */
    private int defaultValue = 0;

    private float width;
    private float height;

    public RadiuImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        loadAttributes(context, attrs);
    }

    public RadiuImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.RadiuImageView);
        // Pixel offsets truncate toward zero, so fractional dimensions lose their fraction.
        radius = typedArray.getDimensionPixelOffset(StyleableIds.RadiuImageView_radius, defaultValue);
        topLeft = typedArray.getDimensionPixelOffset(StyleableIds.RadiuImageView_topLeft, defaultValue);
        topRight = typedArray.getDimensionPixelOffset(StyleableIds.RadiuImageView_topRight, defaultValue);
        bottomRight = typedArray.getDimensionPixelOffset(StyleableIds.RadiuImageView_bottomRight, defaultValue);
        bottomLeft = typedArray.getDimensionPixelOffset(StyleableIds.RadiuImageView_bottomLeft, defaultValue);
        // A corner set explicitly to 0 cannot be told apart from an unset one and also takes the
        // radius. For example, radius 8 with topLeft 16 gives 16, 8, 8, 8.
        if (defaultValue == topLeft) {
            topLeft = radius;
        }

        if (defaultValue == topRight) {
            topRight = radius;
        }

        if (defaultValue == bottomRight) {
            bottomRight = radius;
        }

        if (defaultValue == bottomLeft) {
            bottomLeft = radius;
        }
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int radiusTopLeft = Math.max(topLeft, bottomLeft);
        int radiusTopRight = Math.max(topRight, bottomRight);
        int radiusWidth = Math.max(topLeft, topRight);
        int radiusHeight = Math.max(bottomLeft, bottomRight);

        Path path = new Path();
        // Straight edges stop short of each corner by that corner's size. Each quadTo uses the
        // true corner point as its control point, which gives a curved corner of that size.
        path.moveTo(topLeft, 0);
        path.lineTo(width - topRight, 0);
        path.quadTo(width, 0, width, topRight);
        path.lineTo(width, height - bottomRight);
        path.quadTo(width, height, width - bottomRight, height);
        path.lineTo(bottomLeft, height);
        path.quadTo(0, height, 0, height - bottomLeft);
        path.lineTo(0, topLeft);
        path.quadTo(0, 0, topLeft, 0);
        canvas.clipPath(path);

        super.onDraw(canvas);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Cached for onDraw; before the first layout both are 0.
        width = getWidth();
        height = getHeight();
    }
}
