/*
 * Fills a shape whose top edge is one wave: from the middle of the left edge, the first curve
 * bends up toward the top and the second bends down toward the bottom, reaching the middle of the
 * right edge. The path then closes along the bottom.
 */
package com.prisario.deepcleanmodel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Decorative wave drawn along the bottom of the compress result header.
 */
public class WaveView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x33ffffff);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        path.reset();
        path.moveTo(0, h / 2f);
        path.quadTo(w / 4f, 0, w / 2f, h / 2f);
        path.quadTo(w * 3 / 4f, h, w, h / 2f);
        path.lineTo(w, h);
        path.lineTo(0, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
