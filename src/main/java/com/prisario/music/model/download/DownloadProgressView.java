/*
 * A round download button whose drawing follows an integer state. 0 shows a ring with a down
 * arrow, 1 shows two lines from the centre, and 2 shows a progress arc with a percentage. 3 hides
 * the view. setTask picks the starting state, and a global download listener registered while the
 * view is attached moves it through the states. onSizeChanged fixes the square arc bounds that
 * onDraw and drawProgress use.
 */
package com.prisario.music.model.download;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import downloader.DownloadListener;
import downloader.DownloadListeners;

import download.StateMapper;

import dialog.DialogFactory;

import app.util2.DensityUtils;
import util.StringUtils;
import util.ToastUtils;

import app.resources.StringRes;

import app.theme.apply.ThemeStyleSource;

public class DownloadProgressView extends View {
    /**
     * Only 0 to 3 are handled. onDraw draws nothing for other values, and setState hides the view
     * only for 3.
     */
    private int state;  //状态： 0.未下载 1.正在下载 2.下载中 3.已下载
    private float progress;//进度
    private String progressText;//进度文本
    private RectF arcBounds;
    private Paint arcPaint, textPaint;
    private int defaultColor;
    private int progressColor;
    /**
     * Read by the listener to match callbacks to this view; null means no callback matches.
     */
    private ThemeStyleSource task;

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        state = 0;
        progress = 0;
        progressText = "0%";
        // Translucent white used for the idle ring, the arrow and the percentage text.
        defaultColor = 0xccffffff;
        progressColor = 0xff40ff88;
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 2.0f));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(10);
        arcBounds = new RectF();
    }


    /**
     * 绘制下载箭头
     */
    private void drawDownArrow(Canvas canvas) {
        // dis is in raw pixels, so the arrowhead does not scale with screen density.
        float x = getWidth() / 2, lineLength = getHeight() * 0.4f, dis = 10.0f;
        float topY = (getHeight() - lineLength) / 2.0f, bottomY = (getHeight() + lineLength) / 2.0f;
        // 画箭头
        canvas.drawLine(x, topY, x, bottomY, arcPaint);
        // Both arrowhead strokes start at the bottom tip and go back up at 45 degrees.
        canvas.drawLine(x, bottomY, x - dis, bottomY - dis, arcPaint);
        canvas.drawLine(x, bottomY, x + dis, bottomY - dis, arcPaint);
    }

    /**
     * 绘制进度
     */
    private void drawProgress(Canvas canvas) {
        // 画弧形
        arcPaint.setColor(progressColor);
        // The arc starts at 270 degrees (12 o'clock) and sweeps clockwise by progress times 360.
        // For example, 0.25 gives a 90-degree quarter ring.
        canvas.drawArc(arcBounds, 270, 360 * progress, false, arcPaint);
        // 在中心绘制进度百分比
        if (null != progressText) {
            textPaint.setColor(defaultColor);
            float y = DensityUtils.getTextBaseline(textPaint, (getHeight() / 2));
            canvas.drawText(progressText, getWidth() / 2, y, textPaint);
        }
    }

    /**
     * 绘制从中心出发的两条指针线
     */
    private void drawCancelIcon(Canvas canvas) {
        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;
        float lineLength = getHeight() * 0.25f;
        float arrowLength = getHeight() * 0.28f;
        canvas.drawLine(centerX, centerY, centerX, centerY - lineLength, arcPaint);
        // save/restore limits the 115-degree rotation to the second line, so later drawing is not
        // rotated.
        canvas.save();
        canvas.rotate(115, centerX, centerY);
        canvas.drawLine(centerX, centerY, centerX, centerY - arrowLength, arcPaint);
        canvas.restore();
    }

    public void setTask(ThemeStyleSource task) {
        this.task = task;
        // Only style id 2 looks up a real download state. A null task or any other style sets 3,
        // which hides the button.
        if (task != null && task.getStyleId() == 2) {
            setState(StateMapper.getDownloadState(task.getTitle()));
        } else {
            setState(3);
        }
    }

    public int getState() {
        return state;
    }

    private final DownloadListener downloadListener = new DownloadListener() {
        // Compares the callback's first argument with the task's title.
        private boolean isCurrentTask(String title) {
            return task != null && StringUtils.equals(title, task.getTitle());
        }

        @Override
        public void onDownloadProgress(String url, long read, long total) {
            if (isCurrentTask(url)) {
                setState(2);
                // read 512 of total 2048 gives 0.25. With total 0 the float division gives NaN or
                // Infinity instead of throwing.
                setProgress(read / (float) total);
            }
        }

        @Override
        public void onDownloadStart(String url) {
            if (isCurrentTask(url)) {
                setState(2);
                setProgress(0);
            }
        }

        @Override
        public void onDownloadResult(String url, int err) {
            if (isCurrentTask(url)) {
                if (err == 0) {
                    setState(3);
                    ToastUtils.showToast(getContext(), StringRes.DOWNLOAD_SUCCESS);
                } else if (err == 1) {
                    setState(0);
                    ToastUtils.showToast(getContext(), StringRes.DOWNLOAD_FAILED);
                } else {
                    setState(0);
                    // The view's context must be an Activity here, or the cast throws
                    // ClassCastException.
                    DialogFactory.showErrorDialog((Activity) getContext());
                }
            }
        }


    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered only while attached, so a detached view gets no callbacks.
        // setTask then re-reads the state, because changes while detached were missed.
        DownloadListeners.addListener(downloadListener);
        setTask(task);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DownloadListeners.removeListener(downloadListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring colour is reset to defaultColor every frame, because drawProgress leaves
        // arcPaint set to progressColor.
        if (3 != state) {
            arcPaint.setColor(defaultColor);
            canvas.drawArc(arcBounds, 270, 360, false, arcPaint);
            if (0 == state) {
                // 未下载
                drawDownArrow(canvas);
            } else if (1 == state) {
                // 正在下载
                drawCancelIcon(canvas);
            } else if (2 == state) {
                // 下载中
                drawProgress(canvas);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        int width = w - getPaddingLeft() - getPaddingRight();
        int height = h - getPaddingTop() - getPaddingBottom();
        int minLength = Math.min(width, height);
        // The square's side is the smaller padded dimension, centred on the whole view. For
        // example, w=100, h=80 with padding 10 on each side gives side 60 and bounds
        // (20,10,80,70).
        arcBounds.set((w - minLength) / 2, (h - minLength) / 2, (w + minLength) / 2, (h + minLength) / 2);
    }

    public void setDefaultColor(int color) {
        defaultColor = color;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // The cast truncates, so 0.257 shows "25%".
        this.progressText = ((int) (progress * 100)) + "%";
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setState(int state) {
        // Repeated calls with the same state do nothing, so visibility is not reset. A new view
        // starts at 0, so setState(0) leaves it as created.
        if (this.state != state) {
            this.state = state;
            // 下载完成
            if (state == 3) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
            }
            invalidate();
        }
    }

    /**
     * 设置字体大小
     */
    public void setTextSize(int size) {
        // size is in sp, so the default of 10 scales with the user's font setting.
        textPaint.setTextSize(TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        size, getResources().getDisplayMetrics()));
        invalidate();
    }
}
