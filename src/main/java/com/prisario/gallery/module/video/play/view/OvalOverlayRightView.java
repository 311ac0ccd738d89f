/*
 * Mirror of the left overlay: fills a translucent white band along the right edge whose left side
 * bulges inward toward the centre as a quadratic curve. The bulge depth is a quarter of the screen
 * height.
 */
package com.prisario.gallery.module.video.play.view;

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
        path.moveTo(width, 0); // 移动到起点
        path.lineTo(width * 3 / 4, 0);
        // Control point sits at mid-height, a quarter of the screen height left of the 3/4 line.
        // Example: width 1000, screen height 2400 gives control x 750 - 600 = 150, so the curve
        // reaches 0.5*750 + 0.5*150 = 450 at its middle.
        path.quadTo(width * 3 / 4 - ScreenUtils.getScreenHeight(context) / 4, height / 2, width * 3 / 4, height);
        path.lineTo(width * 3 / 4, height);
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
