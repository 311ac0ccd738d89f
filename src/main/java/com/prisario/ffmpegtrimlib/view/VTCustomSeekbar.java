/*
 * Draws a horizontal trim/progress track with a round draggable indicator, a highlighted segment
 * from the track start to the indicator, and mm:ss labels at both ends. Callers set the total
 * duration with setTime and then move the indicator with updateProgress or setProgress; touches
 * move it too, and each touch reports a millisecond position through onProgressListener.
 * onSizeChanged must run before positions mean anything, because it sets the indicator's travel
 * length and start position. The shared field curX is the pixel x of the indicator, and padding is
 * the space left on each side for the time labels.
 */
package com.prisario.ffmpegtrimlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.ffmpegtrimlib.util.BigDecimalUtils;

import app.res.ColorRes;
import app.resources.StyleableIds;

import app.util2.DensityUtils;
import util.Logger;

public class VTCustomSeekbar extends View {
	/**
	 * Cached from onMeasure and used for hit testing, the track end and the right-hand label
	 * position.
	 */
	private int width, height;
	private int padding;// 左右最小可点范围
	private int curX, curY;
	private int length;// 指示圆点可移动的长度

	private Paint pathPaint;
	private Paint indicatePaint;
	private Paint textPaint;

	// 路径的颜色,显示进度
	private int pathColor;
	// 进度路径的颜色
	private int baseColor;
	// 滑动按钮的半径
	private int indicateRadius;
	// 滑动按钮的颜色
	private int indicateColor;
	// 字体大小
	private float textSize;

	// 文字内容间隔
	private int textPadding;
	// 左右字体的宽度
	private int textWidth;
	// 左右字体与线之间的距离
	private int linePadding;

	// 总时长
	private long totalTime;
	// 开始时间
	private long startTime;
	// 结束时间
	private long endTime;

	private onProgressListener mOnProgressListener;

	/**
	 * X coordinate where the current drag began; 0 is the marker for "no drag in progress", so a
	 * drag can only start at x > padding.
	 */
	private int downX = 0;

	/**
	 * onStartTrackingTouch fires on a valid press, onProgress on each move and onStopTrackingTouch
	 * on release; the progress values are milliseconds from calculateProgress.
	 */
	public interface onProgressListener {
		void onProgress(long progress);

		void onStartTrackingTouch();

		void onStopTrackingTouch(long progress);
	}

	public VTCustomSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	public VTCustomSeekbar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VTCustomSeekbar(Context context) {
		this(context, null);
	}

	/**
	 * 计算当前进度
	 */
	private long calculateProgress() {
		// Multiplies divide_long's result for the indicator's offset over the travel length by the
		// total time. For example, padding 100, length 500, curX 350 and totalTime 10000 give 0.5
		// × 10000 = 5000.
		long x = (long) (BigDecimalUtils.divide_long(curX - padding, length) * totalTime);
		Logger.logDebug("calculateProgress", "curX==" + curX + ", padding==" + padding + ", length==" + length + ", totalTime==" + totalTime);
		return x;
	}

	/**
	 * 根据时间 转换成 分:秒
	 */
	private String calculateTime(long time) {
		// 当前播放的时间
		int minute = (int) (time / 1000);// 转成秒
		// minute actually holds whole seconds; f is minutes and m the remaining seconds. For
		// example, 125000 ms gives 125 s, which prints as "02:05". Minutes of 100 or more print
		// three digits.
		int f = minute / 60;
		int m = minute % 60;
		String currentTime = "";
		currentTime += (f < 10) ? ("0" + f) : ("" + f);
		currentTime += ":";
		currentTime += (m < 10) ? ("0" + m) : ("" + m);
		return currentTime;
	}

	/**
	 * 是否在可操作范围
	 */
	private boolean checkBound(int x, int y) {
		// A press only counts when it is strictly inside the track ends and within ten indicator
		// radii above or below the vertical centre.
		return x > padding && x < (width - padding) &&
				y > (height / 2 - 10 * indicateRadius) && y < (height / 2 + 10 * indicateRadius);

	}

	private void init(Context context, AttributeSet attrs) {
		// Both values are provisional: indicateRadius is replaced from the XML attribute below,
		// and padding is recomputed at the end of init.
		padding = indicateRadius = DensityUtils.dpToPx(context, 12);
		baseColor = getResources().getColor(ColorRes.seekbar_base);

		textPadding = DensityUtils.dpToPx(context, 6);
		linePadding = DensityUtils.dpToPx(context, 8);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.VTCustomSeekbar);
		pathColor = typedArray.getColor(StyleableIds.VTCustomSeekbar_pathColor, getResources().getColor(ColorRes.seekbar_path));
		indicateColor = typedArray.getColor(StyleableIds.VTCustomSeekbar_indicateColor, getResources().getColor(ColorRes.seekbar_indicator));
		indicateRadius = (int) typedArray.getDimension(StyleableIds.VTCustomSeekbar_indicateRadius, DensityUtils.spToPx(context, 4));
		textSize = typedArray.getDimension(StyleableIds.VTCustomSeekbar_textSize, DensityUtils.spToPx(context, 10));
		typedArray.recycle();

		pathPaint = new Paint();
		pathPaint.setAntiAlias(true);
		pathPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 2));

		indicatePaint = new Paint();
		indicatePaint.setAntiAlias(true);
		indicatePaint.setColor(indicateColor);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(textSize);
		textPaint.setStrokeWidth(4);

		textWidth = (int) textPaint.measureText("00:00");

		// Reserves room on each side for the indicator, a "00:00"-wide label and both gaps, so the
		// labels never overlap the track.
		padding = indicateRadius + textWidth + textPadding + linePadding;
	}

	public int getProgress() {
		// Truncates the millisecond result to int.
		return (int) calculateProgress();
	}

	public long getTotalTime() {
		return totalTime;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 底层进度
		pathPaint.setColor(baseColor);
		canvas.drawLine(padding, height / 2f, width - padding, height / 2f, pathPaint);

		// 选中进度
		pathPaint.setColor(pathColor);
		canvas.drawLine(padding, height / 2f, curX, height / 2f, pathPaint);

		// 进度
		canvas.drawCircle(curX, curY, indicateRadius, indicatePaint);

		// 绘制文字
		String time = calculateTime(startTime);
		Rect bounds = new Rect();
		textPaint.getTextBounds(time, 0, time.length(), bounds);
		// bounds is relative to the baseline (top is negative), so subtracting the box's midpoint
		// from the view's centre puts the label's vertical centre on the track.
		float h = (bounds.top + bounds.bottom) / 2.0f;
		canvas.drawText(time, textPadding, (height / 2f) - h, textPaint);

		time = calculateTime(endTime);
		// Right-aligns the end label by its measured width, so it ends textPadding from the right
		// edge.
		canvas.drawText(time, width - textPadding - textPaint.measureText(time), (height / 2f) - h, textPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = getMeasuredWidth();
		height = getMeasuredHeight();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Any size change moves the indicator back to the track start, and the travel length
		// becomes the width minus both side paddings.
		curX = padding;
		curY = h / 2;
		length = w - padding * 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		// Touches beyond either track end are consumed. A release there after a drag that started
		// inside clamps the indicator to the nearest end and reports the stop.
		if (x < padding || x > (width - padding)) {
			if (event.getAction() == MotionEvent.ACTION_UP && downX > padding && downX < (width - padding) && downX != 0) {
				curX = x < padding ? padding : (x > (width - padding) ? (width - padding) : x);
				if (mOnProgressListener != null) {
					mOnProgressListener.onStopTrackingTouch(calculateProgress());
				}
				downX = 0;
			}
			return true;
		}
		// Moves and releases with no drag in progress are ignored, which also covers presses that
		// failed checkBound.
		if (event.getAction() != MotionEvent.ACTION_DOWN && downX == 0) {
			return true;
		}
		// A press moves the indicator only when it passes checkBound, while moves and releases
		// always follow the finger.
		if (event.getAction() != MotionEvent.ACTION_DOWN || checkBound(x, y)) {
			curX = x;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (checkBound(x, y)) {
					downX = x;
					if (mOnProgressListener != null) {
						mOnProgressListener.onStartTrackingTouch();
					}
				} else {
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mOnProgressListener != null) {
					mOnProgressListener.onProgress(calculateProgress());
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mOnProgressListener != null) {
					mOnProgressListener.onStopTrackingTouch(calculateProgress());
				}
				downX = 0;
				break;
		}
		invalidate();
		return true;
	}

	public void setIndicateColor(int indicateColor) {
		this.indicateColor = indicateColor;
		indicatePaint.setColor(indicateColor);
		invalidate();
	}

	public void setOnProgressListener(onProgressListener l) {
		this.mOnProgressListener = l;
	}

	public void setProgress(int progress) {
		// progress is divided by 100 and then treated as milliseconds. For example, with totalTime
		// 10000, length 500 and padding 100, progress 500000 gives 5000 / 10000 × 500 + 100 = 350.
		curX = (int) ((double) progress / 100 / totalTime * length + padding);
		invalidate();
	}

	/**
	 * 设置总时长
	 */
	public void setTime(long time) {
		startTime = 0;
		endTime = time;
		totalTime = time;
		invalidate();
	}

	/**
	 * 更新进度
	 */
	public void updateProgress(long time) {
		// With no duration set there is nothing to divide by, so the indicator stays where it is.
		if (totalTime == 0) {
			return;
		}
		double d = BigDecimalUtils.divide_5(time, totalTime);
		curX = padding + (int) (d * length);
		updateTime(time);
		invalidate();
	}

	public void updateTime(long time) {
		// Changes only the left-hand label; the indicator does not move.
		startTime = time;
		invalidate();
	}
}
