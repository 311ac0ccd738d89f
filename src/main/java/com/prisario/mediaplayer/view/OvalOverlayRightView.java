/*
 * Fills a translucent white shape along the right edge of the view. The shape is a strip from x =
 * 3w/4 to the right border whose left side is a quadratic curve bowing toward the middle, rebuilt
 * from the current size on every onDraw.
 */
package com.prisario.mediaplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import util.ScreenUtils;

public class OvalOverlayRightView extends View {
    private Paint paint;
    private Context context;

    public OvalOverlayRightView(Context context, AttributeSet attrs) {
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
        path.moveTo(width, 0);
        path.lineTo(width * 3 / 4, 0);
        // The control point lies a quarter of ScreenUtils.getScreenWidth(context) left of x =
        // 3w/4, so the curve bows toward the center. With width 1080 and the same screen width,
        // the bulge peaks at x = 810 - 135 = 675 at mid-height.
        int cx = width * 3 / 4 - ScreenUtils.getScreenWidth(context) / 4;
        int cy = height / 2;
        path.quadTo(cx, cy, width * 3 / 4, height);
        path.lineTo(width * 3 / 4, height);
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
