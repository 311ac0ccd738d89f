/*
 * Draws a SwitchCompat as one of three bitmaps instead of its track and thumb: the on image when
 * checked, and when unchecked the night or day off image chosen by setNight. All three are scaled
 * once in the constructors to the switch width. The view always measures itself at a fixed square
 * size and draws the chosen bitmap vertically centred at its left edge.
 */
package com.android.ijoysoftlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import res.DrawableIds;

import app.util2.DensityUtils;

public class KevinSwitch extends SwitchCompat {
    private int switchWidth;//开关宽度
    private int switchHeight;//开关高度
    private Bitmap uncheckedBitmap;
    private Bitmap checkedBitmap;
    private Bitmap nightBitmap;
    private Paint paint;
    private boolean isNight = false;

    public KevinSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmaps();
    }

    public KevinSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBitmaps();
    }

    /**
     * Called by both constructors; the size fields are set first because scaleBitmap reads
     * switchWidth.
     */
    private void initBitmaps() {
        // 初始化开关宽度和高度
        switchWidth = DensityUtils.dp2px(getContext(), 36);
        switchHeight= DensityUtils.dp2px(getContext(),36);
        // 加载并缩放图片资源
        Bitmap ulbitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.switchOn);
        checkedBitmap = scaleBitmap(ulbitmap);
        Bitmap ubitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.switchOff);
        uncheckedBitmap = scaleBitmap(ubitmap);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.switchOffNight);
        nightBitmap = scaleBitmap(bitmap);
        // 初始化绘制工具
        paint = new Paint();
        paint.setAntiAlias(true);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public Bitmap scaleBitmap(Bitmap originalBitmap) {
        int originalWidth = originalBitmap.getWidth();
        int originalHeight = originalBitmap.getHeight();
        // One factor, taken from the width, scales both axes, so each image keeps its aspect
        // ratio: if switchWidth is 108 and a source is 120 by 60, the factor is 0.9 and the result
        // is 108 by 54.
        float scaleWidth = (float) switchWidth / originalWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        return Bitmap.createBitmap(originalBitmap, 0, 0, originalWidth, originalHeight, matrix, true);
    }

    /**
     * super.onDraw is not called, so only the chosen bitmap appears; the checked image is the same
     * in day and night mode.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制开关图片
        Bitmap bitmap;
        if (isChecked()) {
            bitmap = checkedBitmap;
            // 计算垂直方向居中的位置
            float left = 0;
            // With switchHeight 108 and a 54 px high image, top is 27; an image taller than the
            // switch gets a negative top and is clipped equally above and below.
            float top = (switchHeight - bitmap.getHeight()) / 2f;
            canvas.drawBitmap(bitmap, left, top, paint);
        } else {
            if (isNight) {
                bitmap = nightBitmap;
                // 计算垂直方向居中的位置
                float left = 0;
                float top = (switchHeight - bitmap.getHeight()) / 2f;
                canvas.drawBitmap(bitmap, left, top, paint);
            } else {
                bitmap = uncheckedBitmap;
                // 计算垂直方向居中的位置
                float left = 0;
                float top = (switchHeight - bitmap.getHeight()) / 2f;
                canvas.drawBitmap(bitmap, left, top, paint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored; the size is always the square set in
        // initBitmaps.
        setMeasuredDimension(switchWidth, switchHeight);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate(); // 当选中状态变化时，重新绘制View
    }

    public void setNight(boolean night) {
        isNight = night;
        invalidate();//当夜间模式状态变化时，重绘View
    }

}
