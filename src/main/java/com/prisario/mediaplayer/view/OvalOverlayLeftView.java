/*
 * Fills a translucent white shape along the left edge of the view. The shape is a strip a quarter
 * of the view wide whose right side is a quadratic curve bulging toward the middle, and it is
 * rebuilt from the current size on every onDraw.
 */
package com.prisario.mediaplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import util.ScreenUtils;

public class OvalOverlayLeftView extends View {
    private Context context;
    private Paint paint;

    public OvalOverlayLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        this.context = context;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(0x33FFFFFF);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.FILL);//设置画笔为填充状态
        paint.setAntiAlias(true);//抗锯齿
        paint.setDither(true);//防抖动
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        Path path = new Path();
        path.lineTo(0, 0);
        path.lineTo(width / 4, 0);
        // The control point sits a quarter of ScreenUtils.getScreenWidth(context) to the right of
        // the strip edge, and a quadratic curve reaches half of that offset at mid-height. With
        // width 1080 and a screen width of 1080, the control x is 540 and the bulge peaks at x =
        // 270 + 135 = 405.
        int cx = width / 4 + ScreenUtils.getScreenWidth(context) / 4;
        int cy = height / 2;
        path.quadTo(cx, cy, width / 4, height);
        path.lineTo(width * 4 / 16, height);
        path.lineTo(0, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
