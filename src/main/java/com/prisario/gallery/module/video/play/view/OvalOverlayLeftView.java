/*
 * Draws a translucent white band along the left edge whose right side bulges outward as a
 * quadratic curve. The size of the bulge follows the screen height, not the view size.
 */
package com.prisario.gallery.module.video.play.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import util.ScreenUtils;

public class OvalOverlayLeftView extends View {
    private Paint paint;
    private Context context;

    public OvalOverlayLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        // Kept for the screen-height lookup in onDraw.
        this.context = context;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(0x33ffffff);
        paint.setStrokeWidth(5f);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        /**
         * 贝塞尔曲线画法
         * moveTo(x, y)：相当于起点
         * lineTo(x, y)：用于绘制路径，参数为目标点坐标
         * quadTo(x1, y1, x2, y2)：用于绘制圆滑曲线
         * x1,y1为控制点的坐标值，x2,y2为终点的坐标值
         */
        Path path = new Path();
        // A new Path starts at the origin, so this begins the outline at the top-left corner.
        path.lineTo(0, 0);
        path.lineTo(width / 4, 0);
        // Curve runs from top to bottom at x = width/4 with its control point at mid-height,
        // pushed right by a quarter of the screen height. Example: width 1000, height 600, screen
        // height 2400 gives control x 850, so the curve peaks at 0.25*250 + 0.5*850 + 0.25*250 =
        // 550.
        path.quadTo(width / 4 + ScreenUtils.getScreenHeight(context) / 4, height / 2, width / 4, height);
        path.lineTo(width * 4 / 16, height);
        path.lineTo(0, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
