/*
 * Shows one bitmap scaled to cover the whole view and lets the user pan and pinch-zoom it while
 * keeping its edges from showing inside the view. Everything is drawn through one Matrix, which
 * updateBaseMatrix resets to a center-crop fit. Each scroll or scale gesture post-concatenates a
 * move, then getTranslationCorrection maps the image bounds and shifts the image back over any
 * uncovered side. imageRect doubles as a flag: empty means the fit must be recomputed.
 * setImageBitmap and onSizeChanged clear it, and the fit waits until both a bitmap and a size
 * exist. Bitmaps can also arrive from background tasks run on the thread-pool executor.
 */
package com.prisario.gallery.module.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.bitmap.ImageCallback;
import app.bitmap.ResourceLoadTask;
import app.bitmap.UriLoadTask;
import loader.LoadCallback;

import imaging.MatrixUtils;
import imaging.ScaleTypes;

public class MaxImageView extends View {
    private Bitmap bitmap;
    /**
     * The full transform used by onDraw: the base fit followed by every gesture since the last
     * reset.
     */
    private final Matrix matrix = new Matrix();

    private final RectF displayRect = new RectF();
    private final RectF imageRect = new RectF();
    private final RectF viewRect = new RectF();

    private float minScale;
    private float maxScale;
    private int viewWidth;
    private int viewHeight;
    /**
     * Cumulative zoom since the base fit; applyScale uses it to keep pinches between minScale and
     * maxScale.
     */
    private float scale;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private Paint paint;

    public MaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupGestures();
    }

    /**
     * Returns false until both a bitmap and a non-zero size are known; the base fit is computed
     * once per bitmap and view size, guarded by imageRect being non-empty.
     */
    private boolean updateBaseMatrix() {
        if (bitmap == null || viewWidth == 0 || viewHeight == 0) {
            return false;
        }

        //don't update base matrix when imageRect was not empty
        if (!imageRect.isEmpty()) {
            return true;
        }

        int iw = bitmap.getWidth();
        int ih = bitmap.getHeight();
        // The larger ratio makes the image cover both dimensions. A 1080x1920 view and a 4000x3000
        // image give max(0.27, 0.64) = 0.64, so the height fits and the width overflows. Zoom may
        // then go up to eight times this value.
        scale = Math.max(viewWidth * 1.0f / iw, viewHeight * 1.0f / ih);
        minScale = scale;
        maxScale = minScale * 8;

        //image size
        imageRect.set(0, 0, iw, ih);

        //update display rect
        if (displayRect.isEmpty()) {
            matrix.mapRect(displayRect, imageRect);
        }

        //first apply center-crop
        //set matrix transform, used in `onDraw()`
        matrix.reset();
        // The reset just above drops earlier pans and zooms, so a new bitmap or size always starts
        // from the plain fit.
        MatrixUtils.applyScaleType(matrix, imageRect, viewRect, ScaleTypes.ScaleMode.CENTER_CROP);

        return true;
    }

    /**
     * calculate the correction distance of image when translating.
     *
     * @return [dx, dy]
     */
    private float[] getTranslationCorrection() {
        float[] correction = new float[2];
        // Only one side per axis is adjusted, left or top first. viewRect always starts at 0, so
        // -displayRect.left is the gap to the view's left edge: a left edge at 15 gives a
        // correction of -15.
        matrix.mapRect(displayRect, imageRect);
        if (displayRect.left > viewRect.left) {
            correction[0] = -displayRect.left;
        } else if (displayRect.right < viewRect.right) {
            correction[0] = viewRect.right - displayRect.right;
        }
        if (displayRect.top > viewRect.top) {
            correction[1] = viewRect.top - displayRect.top;
        } else if (displayRect.bottom < viewRect.bottom) {
            correction[1] = viewRect.bottom - displayRect.bottom;
        }
        return correction;
    }

    private void setupGestures() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                translateBy(-distanceX, -distanceY);
                return true;
            }
        });

        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                applyScale(detector);
                return true;
            }
        });

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A software layer means the bitmap is drawn on the CPU with this anti-aliased paint.
        setLayerType(LAYER_TYPE_SOFTWARE, paint);
    }

    /**
     * A null bitmap counts as a failure. The callback must not be null, since both branches call
     * it.
     */
    private void onBitmapLoaded(LoadCallback callback, Bitmap bitmap) {
        if (bitmap != null) {
            setImageBitmap(bitmap);
            callback.onLoaded();
        } else {
            callback.onFailed();
        }
    }

    private void translateBy(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        float[] correction = getTranslationCorrection();
        if (correction[0] != 0 || correction[1] != 0) {
            matrix.postTranslate(correction[0], correction[1]);
        }
        invalidate();
    }

    /**
     * Clamps the factor so the cumulative scale stays in [minScale, maxScale], then corrects the
     * translation so the edges stay covered and invalidates the view.
     */
    private void applyScale(ScaleGestureDetector d) {
        float ns = d.getScaleFactor();
        float px = d.getFocusX();
        float py = d.getFocusY();

        // Worked case: with scale 4.8 and maxScale 5.12, a gesture factor of 1.2 would reach 5.76.
        // The factor becomes 5.12 / 4.8 ≈ 1.067, so scale lands exactly on the limit. Scaling
        // happens about the gesture's focus point.
        if (scale * ns > maxScale) {
            ns = maxScale / scale;
        } else if (scale * ns < minScale) {
            ns = minScale / scale;
        }

        scale *= ns;
        matrix.postScale(ns, ns, px, py);
        float[] correction = getTranslationCorrection();
        if (correction[0] != 0 || correction[1] != 0) {
            matrix.postTranslate(correction[0], correction[1]);
        }
        invalidate();
    }

    public void loadBitmap(ImageCallback callback) {
        // Runs on the thread-pool executor rather than AsyncTask's serial default, so the load
        // does not queue behind other tasks.
        new ResourceLoadTask(this, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void loadBitmapFromUri(Context context, Uri uri, int size, LoadCallback callback) {
        // The result goes through onBitmapLoaded, which installs the bitmap before notifying the
        // callback.
        new UriLoadTask(context, uri, size, b -> onBitmapLoaded(callback, b))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        viewRect.set(0, 0, w, h);
        // Clearing imageRect makes updateBaseMatrix refit for the new size, which discards any
        // zoom and pan.
        imageRect.setEmpty();

        if (updateBaseMatrix()) {
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event. Returning true keeps the whole gesture stream coming to
        // this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public void setImageBitmap(final Bitmap bitmap) {
        // A null bitmap keeps the current one, and the fit is still re-run. Before the view has a
        // size, updateBaseMatrix returns false, and onSizeChanged does the fit later.
        if (bitmap != null) {
            this.bitmap = bitmap;
            imageRect.setEmpty();
        }
        if (updateBaseMatrix()) {
            invalidate();
        }
    }
}
