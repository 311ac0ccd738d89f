/*
 * Draws a download status icon selected by an integer state: a retry icon, a wait icon, a progress
 * ring, a done icon, or nothing. The vector drawables are rendered once into square bitmaps sized
 * in onSizeChanged and reused on later draws. The progress ring is a stroked arc over a background
 * bitmap, and its geometry is also computed in onSizeChanged.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.prisario.browser.R;

import util.ColorUtils;

public class DownloadProgress extends View {
    /**
     * Side length in pixels of the square icon area, taken from the smaller padded dimension.
     */
    private float size;
    private final Paint paint;
    private final RectF bounds;
    private final RectF arcBounds;
    /**
     * Bitmap caches, filled lazily the first time each state is drawn and re-rendered if they are
     * recycled.
     */
    private Bitmap progressBgBitmap;
    private Bitmap retryBitmap;
    private Bitmap waitBitmap;
    private Bitmap doneBitmap;
    /**
     * A fraction of a full circle: 1 draws a complete ring and 0.5 draws half.
     */
    private float progress = 0f;
    /**
     * Codes 0 and 3 show retry, 1 shows wait, 2 shows the progress ring, and 4 shows done. Code 5,
     * and any other value, draws nothing.
     */
    private int state = 0;
    private final int progressColor;
    private final VectorDrawableCompat progressBgDrawable;
    private final VectorDrawableCompat retryDrawable;
    private final VectorDrawableCompat waitDrawable;
    private final VectorDrawableCompat doneDrawable;

    public DownloadProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        progressColor = ColorUtils.getDownloadColor();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // Round caps give both ends of the progress arc rounded tips.
        paint.setStrokeCap(Paint.Cap.ROUND);

        bounds = new RectF();
        arcBounds = new RectF();
        progressBgDrawable = VectorDrawableCompat.create(getResources(), R.drawable.vector_download_progress_bg, context.getTheme());
        waitDrawable = VectorDrawableCompat.create(getResources(), R.drawable.vector_download_progress_wait, context.getTheme());
        retryDrawable = VectorDrawableCompat.create(getResources(), R.drawable.vector_download_progress_retry, context.getTheme());
        doneDrawable = VectorDrawableCompat.create(getResources(), R.drawable.vector_download_progress_ok, context.getTheme());
    }

    private void drawDoneIcon(Canvas canvas) {
        if (doneBitmap == null || doneBitmap.isRecycled()) {
            doneBitmap = renderDrawable(doneDrawable);
        }
        // A null source rectangle scales the whole cached bitmap into bounds.
        canvas.drawBitmap(doneBitmap, null, bounds, paint);
    }

    private void drawProgressArc(Canvas canvas) {
        if (progressBgBitmap == null || progressBgBitmap.isRecycled()) {
            progressBgBitmap = renderDrawable(progressBgDrawable);
        }
        canvas.drawBitmap(progressBgBitmap, null, bounds, paint);

        paint.setColor(progressColor);
        // The sweep starts at 270 degrees, which is the top, and runs clockwise. For example,
        // progress 0.25 sweeps 90 degrees.
        canvas.drawArc(arcBounds, 270f, progress * 360, false, paint);
    }

    private void drawRetryIcon(Canvas canvas) {
        if (retryBitmap == null || retryBitmap.isRecycled()) {
            retryBitmap = renderDrawable(retryDrawable);
        }
        canvas.drawBitmap(retryBitmap, null, bounds, paint);
    }

    private Bitmap renderDrawable(VectorDrawableCompat drawable) {
        // The bitmap size comes from the current value of size, so it depends on onSizeChanged
        // having already run.
        Bitmap bitmap = Bitmap.createBitmap((int) size, (int) size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private void drawWaitIcon(Canvas canvas) {
        if (waitBitmap == null || waitBitmap.isRecycled()) {
            waitBitmap = renderDrawable(waitDrawable);
        }
        canvas.drawBitmap(waitBitmap, null, bounds, paint);
    }

    public int getState() {
        return state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        switch (state) {
            case 5:
                break;
            case 0:
            case 3:
                drawRetryIcon(canvas);
                break;
            case 1:
                drawWaitIcon(canvas);
                break;
            case 2:
                drawProgressArc(canvas);
                break;
            case 4:
                drawDoneIcon(canvas);
                break;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        float cx = w / 2f;
        float cy = h / 2f;

        // Taking the minimum keeps the icon square and inside the padding, even in a non-square
        // view.
        size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float half = size / 2f;
        bounds.set(cx - half, cy - half, cx + half, cy + half);

        // The stroke is one sixteenth of the icon size. A 48px icon gets a 3px stroke.
        float strokeWidth = 3f * size / 48;
        paint.setStrokeWidth(strokeWidth);
        // Moves the arc inward by half the stroke, so the stroke's outer edge stays inside bounds.
        // For size 48, arcHalf is 22.5.
        float arcHalf = size / 2f - strokeWidth / 2f;
        arcBounds.set(cx - arcHalf, cy - arcHalf, cx + arcHalf, cy + arcHalf);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }
}
