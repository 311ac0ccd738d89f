/*
 * Custom view that draws two sine waves, filled down to the bottom edge and clipped to a circle,
 * with the water level set by a percentage from updateProgress. onMeasure records the width,
 * height and radius. onSizeChanged then builds the wave height tables from that recorded width, so
 * it relies on onMeasure having run first. Each onDraw rotates the tables by the current offsets
 * and draws one vertical line per column. It then advances the offsets and posts another
 * invalidate, so the waves keep moving.
 */
package com.prisario.ffmpegtrimlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.res.ColorRes;

import base.DisplayUtils;

public class DynamicWave extends View {
    private final static int OFFSET_Y = 0;
    private final static int PAINT_WAVE_COLOR = 0xFAF95A34;
    /**
     * Level as a percentage of height. At height 200 and 50, the wave baseline sits 100 px above
     * the bottom.
     */
    private int mUpdateProgress;
    //第一条抛物线移动速度
    private int mXOffsetSpeedOne;
    //第二条抛物线移动速度
    private int mXOffsetSpeedTwo;
    //第一条抛物线开始的x坐标
    private int mXOneOffset;
    //第二条抛物线开始的x坐标
    private int mXTwoOffset;
    //第一条水波周期
    private float mCycleFactorW;
    //总高度
    private int mTotalHeight;
    //总宽度
    private int mTotalWidth;
    //振动速度x唯独
    private static final int TRANSLATE_X_SPEED_ONE = 3;
    private static final int TRANSLATE_X_SPEED_TWO = 3;
    //纵坐标点
    private float[] mYPositions;
    //第二条抛物线
    private float[] mYTwoPositions;
    //重置x坐标
    private float[] mResetOneYPositions;
    private float[] mResetTwoYPositions;
    //波纹颜色
    private Paint mWavePaint;
    private Paint mTwoWavePaint;
    private Paint circlePaint;
    private float progress;
    private int offset;
    /**
     * Wave amplitude in pixels: the first wave uses twice this (30) and the second uses it as is
     * (15).
     */
    private static final float STRETCH_FACTOR_A = 15;
    //清除阻百齿
    private DrawFilter mDrawFilter;

    private Path path;
    private int circleRadius;
    private View mView;

    public DynamicWave(Context context) {
        this(context, null);
    }

    public DynamicWave(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicWave(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mXOffsetSpeedOne = DisplayUtils.dpToPx(context, TRANSLATE_X_SPEED_ONE);
        mXOffsetSpeedTwo = DisplayUtils.dpToPx(context, TRANSLATE_X_SPEED_TWO);
        // 初始化绘制波纹的画笔
        mWavePaint = new Paint();
        // 去除画笔锯齿
        mWavePaint.setAntiAlias(true);
        // 设置风格为实线
        mWavePaint.setStyle(Paint.Style.FILL);
        // 设置画笔颜色
        mWavePaint.setColor(getResources().getColor(ColorRes.wave_color_one));
        mTwoWavePaint = new Paint();
        mTwoWavePaint.setAntiAlias(true);
        mTwoWavePaint.setStyle(Paint.Style.FILL);
        mTwoWavePaint.setColor(getResources().getColor(ColorRes.wave_color_two));

        //初始化圆环画笔
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeWidth(4);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.WHITE);

        // 初始化路径
        path = new Path();
    }

    //重置y坐标
    private void resetPositionY() {
        // Rotates each table left by its offset. For width 5 and offset 2 the result is y2, y3,
        // y4, y0, y1. The offset must stay between 0 and the width.
        int yOneInterval = mYPositions.length - mXOneOffset;
        System.arraycopy(mYPositions, mXOneOffset, mResetOneYPositions, 0, yOneInterval);
        System.arraycopy(mYPositions, 0, mResetOneYPositions, yOneInterval, mXOneOffset);
        int yTwoInterval = mYTwoPositions.length - mXTwoOffset;
        System.arraycopy(mYTwoPositions, mXTwoOffset, mResetTwoYPositions, 0, yTwoInterval);
        System.arraycopy(mYTwoPositions, 0, mResetTwoYPositions, yTwoInterval, mXTwoOffset);
    }

    // 绘制水波纹
    @Override
    protected void onDraw(Canvas canvas) {
        //求出绘制高度
        progress = mTotalHeight * (mUpdateProgress) / 100f;
        //在画圆之前必须先重置path，否则每次滚动都会多出一个多余的path
        path.reset();
        //画圆
        path.addCircle(mTotalWidth / 2, mTotalHeight / 2, circleRadius, Path.Direction.CW);
        //抗锯齿
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The clip is applied after save, so restore removes it before the next frame.
        canvas.save();
        //调用父类的onDraw方法，可以防止背景被圆之外
        super.onDraw(canvas);
        //剪切路径，只显示path圆内的内容
        canvas.clipPath(path);
        // 重置y 轴坐标
        resetPositionY();
        // Subtracting the sine value lifts the line start where the sine is positive. The first
        // wave's lines are drawn first and the second wave's lines are painted over them.
        for (int i = 0; i < mTotalWidth; i++) {
            //绘制第一条抛物线
            canvas.drawLine(i, mTotalHeight - progress - mResetOneYPositions[i],
                    i, mTotalHeight, mWavePaint);
            //绘制第二条抛物线
            canvas.drawLine(i, mTotalHeight - progress - mResetTwoYPositions[i],
                    i, mTotalHeight, mTwoWavePaint);
        }

        //恢复画布
        canvas.restore();
        // 让整个波纹移动起来
        mXTwoOffset = mXTwoOffset + mXOffsetSpeedTwo;//第二条
        // The first offset comes from the second plus a fixed 3, not a separately advanced value,
        // so both waves step together and stay 3 columns apart until one wraps.
        mXOneOffset = mXTwoOffset + TRANSLATE_X_SPEED_TWO;//第一条
        // 如果已经移动到结尾处，则重头记录
        if (mXOneOffset > mTotalWidth) {
            mXOneOffset = 0;
        }
        if (mXTwoOffset > mTotalWidth) {
            mXTwoOffset = 0;
        }
        // Schedules the next frame right away, which drives the animation with no timer.
        postInvalidate();
    }

    /**
     * 获取绘制宽和高
     *
     * @param widthMeasureSpec  宽要求
     * @param heightMeasureSpec 高要求
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The radius is half the width, so the clip circle spans the full width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 宽度
        mTotalWidth = getMeasuredWidth();
        // 高度
        mTotalHeight = getMeasuredHeight();
        //圆形波浪高度
        circleRadius = mTotalWidth / 2;
    }

    // 当大小发生改变时调用
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The tables are sized from mTotalWidth set in onMeasure, not from w.
        mYPositions = new float[mTotalWidth];
        mYTwoPositions = new float[mTotalWidth];
        mResetOneYPositions = new float[mTotalWidth];
        mResetTwoYPositions = new float[mTotalWidth];
        //将周期定为view总宽度
        mCycleFactorW = (float) (2 * Math.PI / mTotalWidth);

        // 运用公式计算y的坐标
        for (int i = 0; i < mTotalWidth; i++) {
            // One full sine period spans the width. At width 360, column 90 gives sin 1, so
            // heights of 30 and 15.
            mYPositions[i] = (float) (OFFSET_Y + Math.sin(mCycleFactorW * i) * STRETCH_FACTOR_A * 2);
        }
        for (int i = 0; i < mTotalWidth; i++) {
            mYTwoPositions[i] = (float) (OFFSET_Y + Math.sin(mCycleFactorW * i) * STRETCH_FACTOR_A);
        }
    }

    /**
     * Not clamped: values above 100 raise the level past the top of the view.
     */
    public void updateProgress(int progress) {
        mUpdateProgress = progress;
        invalidate();
    }
}
