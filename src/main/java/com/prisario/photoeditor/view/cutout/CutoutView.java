/*
 * Lets a finger rub a photo out or paint it back, working on an editable ARGB copy while the
 * original stays untouched as the source for painting back and for the faint backdrop. Each touch
 * is mapped from view to photo pixels through the inverse of a fit-and-centre matrix. Each segment
 * is drawn as a round line onto the copy's own canvas. When a touch ends, the copy is handed to
 * the cache manager as one history state, and setCacheFilePath swaps a saved state back in.
 * setOriginalBitmap must come first, because drawing, touching and stroke sizing all read the
 * original.
 */
package com.prisario.photoeditor.view.cutout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cache.CutoutCacheManager;

/**
 * The cut-out tool's brush canvas: a finger rubs the photo out (action 0) or paints it back
 * (action 1); each stroke is a new state in CutoutCacheManager. The rubbed-out parts show the
 * photo faintly unless the transparency view is on.
 */
public class CutoutView extends View {
    /** The brush sizes (0 to 100) and opacity (0 to 100) of the two actions. */
    public static class BrushConfig {
        private int eraseSize = 40;
        private int restoreSize = 40;
        private int opacity = 100;
        private boolean alphaEnabled;

        public int getEraseSize() {
            return eraseSize;
        }

        public void setEraseSize(int eraseSize) {
            this.eraseSize = eraseSize;
        }

        public int getRestoreSize() {
            return restoreSize;
        }

        public void setRestoreSize(int restoreSize) {
            this.restoreSize = restoreSize;
        }

        public int getOpacity() {
            return opacity;
        }

        public void setOpacity(int opacity) {
            this.opacity = opacity;
        }

        public boolean isAlphaEnabled() {
            return alphaEnabled;
        }

        public void setAlphaEnabled(boolean alphaEnabled) {
            this.alphaEnabled = alphaEnabled;
        }
    }

    /**
     * Read afresh at every stroke and every draw, so a new setting takes effect from the next
     * stroke or redraw.
     */
    public final BrushConfig brushConfig = new BrushConfig();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * An alpha of 70 out of 255 draws the original at about a quarter strength under the edited
     * copy.
     */
    private final Paint ghostPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private Bitmap originalBitmap;
    private Bitmap currentBitmap;
    private Canvas currentCanvas;
    private int action;
    private Path path;
    private float lastX;
    private float lastY;

    public CutoutView(Context context) {
        this(context, null);
    }

    public CutoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ghostPaint.setAlpha(70);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOriginalBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
        // The copy must be mutable so currentCanvas can draw into it, while the original keeps
        // every pixel for painting back.
        setCurrent(bitmap.copy(Bitmap.Config.ARGB_8888, true));
        // The first history state is the unedited copy, so undoing the first stroke has a state to
        // return to.
        CutoutCacheManager.getInstance().add(currentBitmap);
    }

    private void setCurrent(Bitmap bitmap) {
        // A copy of a JPEG photo is marked opaque; rubbed-out parts need its alpha kept.
        bitmap.setHasAlpha(true);
        currentBitmap = bitmap;
        currentCanvas = new Canvas(currentBitmap);
        invalidate();
    }

    /** 0 rubs out, 1 paints the photo back. */
    public void setAction(int action) {
        this.action = action;
    }

    /** Shows a state of the history (undo, redo). */
    public void setCacheFilePath(String path) {
        if (path == null) {
            return;
        }
        // decodeFile gives null for a missing or unreadable file, and then the current picture
        // stays as it is.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            // Decoded bitmaps are immutable by default, and a Canvas can only draw into a mutable
            // one, hence the copy.
            setCurrent(bitmap.copy(Bitmap.Config.ARGB_8888, true));
        }
    }

    /** The photo as cut out now: the rubbed-out parts are transparent. */
    public Bitmap getCurrentBitmap() {
        // The returned copy is immutable and separate, so later strokes do not change it.
        return currentBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    private void updateMatrix() {
        // Fit-and-centre scale: a 2000×1000 photo in a 1080×1920 view gives min(0.54, 1.92) =
        // 0.54, so the photo shows as 1080×540, shifted down by (1920 − 540) / 2 = 690.
        float scale = Math.min((float) getWidth() / originalBitmap.getWidth(), (float) getHeight() / originalBitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - originalBitmap.getWidth() * scale) / 2f, (getHeight() - originalBitmap.getHeight() * scale) / 2f);
        matrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (currentBitmap == null || getWidth() == 0) {
            return;
        }
        updateMatrix();
        if (!brushConfig.isAlphaEnabled()) {
            canvas.drawBitmap(originalBitmap, matrix, ghostPaint);
        }
        canvas.drawBitmap(currentBitmap, matrix, paint);
    }

    private void stroke(float x, float y) {
        // Width in photo pixels is the longer side times (0.01 + size × 0.002), so size 0 gives
        // 1%, 100 gives 21%, and the default 40 on a 2000-pixel side gives 180 pixels.
        float size = Math.max(originalBitmap.getWidth(), originalBitmap.getHeight())
                * (0.01f + (action == 0 ? brushConfig.getEraseSize() : brushConfig.getRestoreSize()) * 0.002f);
        brushPaint.setStrokeWidth(size);
        // Maps opacity 0–100 to alpha 0–255 with integer division, so 50 gives 127.
        brushPaint.setAlpha(255 * brushConfig.getOpacity() / 100);
        if (action == 0) {
            brushPaint.setShader(null);
            // DST_OUT lowers the copy's alpha by the brush alpha: full opacity makes it
            // transparent, and a lower opacity fades it over repeated passes.
            brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        } else {
            brushPaint.setXfermode(null);
            // With no local matrix, the shader samples the original at the same photo coordinates,
            // so the painted pixels are exactly the original's.
            brushPaint.setShader(new BitmapShader(originalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        currentCanvas.drawLine(lastX, lastY, x, y, brushPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (currentBitmap == null) {
            return false;
        }
        updateMatrix();
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = point[0];
                lastY = point[1];
                // The small offset gives the line a length, so a tap with no moves still leaves a
                // round dot.
                stroke(point[0] + 0.1f, point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                stroke(point[0], point[1]);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stroke(point[0], point[1]);
                // Only a finished touch becomes a history state; the moves inside it do not.
                CutoutCacheManager.getInstance().add(currentBitmap);
                break;
            default:
                break;
        }
        // The next event's segment starts from here, which keeps the strokes continuous.
        lastX = point[0];
        lastY = point[1];
        invalidate();
        return true;
    }
}
