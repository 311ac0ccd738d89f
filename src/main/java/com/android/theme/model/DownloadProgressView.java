/*
 * Draws a circular status indicator: a ring fitted to the padded square in the middle of the view,
 * with one of three contents inside it chosen by state. The contents are a down arrow, two clock
 * hands, or a progress arc with a percentage label; a fourth state hides everything. The setters
 * store values and redraw. The ring's bounds are computed only in onSizeChanged, so before the
 * first layout it is drawn into an empty rectangle.
 */
package com.android.theme.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import app.util2.DensityUtils;

public class DownloadProgressView extends View {
	private int state = 0;
	private float progress = 0.0f;
	private String progressText = "0%";
	private int defaultColor = 0xccffffff;
	private int progressColor = 0xff40ff88;
	private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint;
	private RectF arcBounds;

	public DownloadProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStyle(Paint.Style.STROKE);
		// This one 2dp stroke paint is shared by the ring, the arrow, the clock hands and the
		// progress arc; each draw resets its color.
		strokePaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 2f));

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// setTextSize must come after textPaint is created, because it writes to that paint.
		setTextSize(10);

		arcBounds = new RectF();
	}

	/**
	 * 画下箭头
	 */
	private void drawDownArrow(Canvas canvas) {
		// getWidth() / 2 is integer division done before the float conversion, so a width of 101
		// gives 50.
		float x = getWidth() / 2;
		// The shaft is 40% of the height and centred vertically. A height of 100 gives y1=30 and
		// y0=70. The two head strokes are 10 raw pixels each, drawn up and out from the bottom
		// tip.
		float h = getHeight() * 0.4f;
		float y1 = (getHeight() - h) / 2;
		float y0 = (getHeight() + h) / 2;

		canvas.drawLine(x, y1, x, y0, strokePaint);
		canvas.drawLine(x, y0, x - 10, y0 - 10, strokePaint);
		canvas.drawLine(x, y0, x + 10, y0 - 10, strokePaint);
	}

	/**
	 * 画进度条
	 */
	private void drawProgressArc(Canvas canvas) {
		strokePaint.setColor(progressColor);
		// Android measures 270° at the top and sweeps clockwise. Progress 0.25 therefore sweeps
		// 90°, ending at the three o'clock position.
		canvas.drawArc(arcBounds, 270f, progress * 360f, false, strokePaint);

		if (progressText != null) {
			// The label uses defaultColor, the same color as the background ring.
			textPaint.setColor(defaultColor);
			int x = getWidth() / 2;
			float y = DensityUtils.getTextBaseline(textPaint, getHeight() / 2);
			canvas.drawText(progressText, x, y, textPaint);
		}
	}

	/**
	 * 画圆形时钟样式的图标
	 */
	private void drawClockIcon(Canvas canvas) {
		float x = getWidth() / 2;
		float y = getHeight() / 2;

		// One hand is 25% of the height and points straight up. The other is 28% of the height and
		// is rotated 115° clockwise about the centre; save and restore limit that rotation to this
		// one line.
		float h1 = getHeight() * 0.25f;
		float h2 = getHeight() * 0.28f;
		canvas.drawLine(x, y, x, y - h1, strokePaint);

		canvas.save();
		canvas.rotate(115f, x, y);
		canvas.drawLine(x, y, x, y - h2, strokePaint);
		canvas.restore();
	}

	/**
	 * 获取当前的 state 值（0 下箭头，1 时钟，2 进度，3 隐藏）
	 */
	public int getState() {
		return state;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (3 == state) {
			return;
		}

		// The full background ring is drawn first, so the progress arc lands on top of it. The
		// color is reset every frame because drawProgressArc leaves progressColor on the paint.
		strokePaint.setColor(defaultColor);
		canvas.drawArc(arcBounds, 270f, 360f, false, strokePaint);

		if (0 == state) {
			drawDownArrow(canvas);
		} else if (1 == state) {
			drawClockIcon(canvas);
		} else if (2 == state) {
			drawProgressArc(canvas);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The side is the smaller of the padded width and height, and the square is centred in the
		// full view. For example, w=120, h=100 and padding 10 on every side give length 80 and
		// bounds (20, 10, 100, 90).
		int length = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
		int left = (w - length) / 2;
		int top = (h - length) / 2;
		arcBounds.set(left, top, (w + length) / 2, (h + length) / 2);
	}

	/**
	 * 设置圆环背景和文字的颜色
	 */
	public void setDefaultColor(int defaultColor) {
		this.defaultColor = defaultColor;
		invalidate();
	}

	/**
	 * 设置进度（0.0-1.0)
	 */
	public void setProgress(float progress) {
		this.progress = progress;
		// The percentage is truncated, not rounded: 0.999 shows "99%". The value itself is stored
		// without clamping.
		this.progressText = ((int) (progress * 100)) + "%";
		invalidate();
	}

	/**
	 * 设置进度条的颜色
	 */
	public void setProgressColor(int progressColor) {
		this.progressColor = progressColor;
		invalidate();
	}

	/**
	 * 设置当前 state 值（0 下箭头，1 时钟，2 进度，3 隐藏）
	 */
	public void setState(int state) {
		if (this.state != state) {
			this.state = state;
			// Visibility changes only when the state actually changes, because a repeated call
			// with the same value returns at the outer check.
			if(state == 3){
				setVisibility(View.GONE);
			}else{
				setVisibility(View.VISIBLE);
			}
			invalidate();
		}
	}

	/**
	 * 设置进度条百分比的文字大小
	 */
	public void setTextSize(int textSize) {
		// The size is given in sp and converted to pixels with the current display metrics.
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics()));
		invalidate();
	}
	
}
