/*
 * Draws one horizontal bar with rounded ends per page, the row centred in the view, with the
 * selected bar opaque white and the rest translucent white.
 */
package com.android.ijoysoftlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.util2.DensityUtils;

public class PagerIndicator extends View {

    private Paint paint;//绘制圆点画笔
    private int circleCount = 1;//圆点个数
    private int selectedPosition;//当前选中点索引
    private int circleWidth;//一个圆点的宽度
    private int circleSpacing;//圆点之间的距离
    private int selectedColor = 0xFFFFFFFF;//选中的颜色
    private int unselectedColor = 0x66FFFFFF;//未选中的颜色

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.circleWidth = DensityUtils.dp2px(context, 28);
        this.circleSpacing = DensityUtils.dp2px(context, 10);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStrokeWidth(DensityUtils.dp2px(context, 3));
        this.paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Total row width: with 3 bars of 84 px and 30 px spacing, 3 times 84 plus 2 times 30 gives
     * 312 px.
     */
    private int getCircleWidth() {
        return (this.circleWidth * this.circleCount) + ((this.circleSpacing * (this.circleCount - 1)));
    }

    protected void onDraw(Canvas canvas) {
        int centerX = 0;
        // The row is centred horizontally at half height; a selectedPosition outside 0 to
        // circleCount minus 1 leaves every bar unselected, and a count of 0 draws nothing.
        int startX = (getWidth() - getCircleWidth()) / 2;
        int startY = getHeight() / 2;
        for (int i = 0; i < this.circleCount; i++) {
            if (i == this.selectedPosition) {
                this.paint.setColor(this.selectedColor);
                centerX = ((this.circleWidth + this.circleSpacing) * i) + startX;
            } else {
                this.paint.setColor(this.unselectedColor);
                centerX = ((this.circleWidth + this.circleSpacing) * i) + startX;
            }
            canvas.drawLine((float) centerX, (float) startY, (float) (centerX + this.circleWidth), (float) startY, this.paint);
        }
    }

    /**
     * postInvalidate lets both setters be called from any thread; neither one re-measures the
     * view.
     */
    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
        postInvalidate();
    }

    public void setSelectPosition(int position) {
        this.selectedPosition = position;
        postInvalidate();
    }
}
