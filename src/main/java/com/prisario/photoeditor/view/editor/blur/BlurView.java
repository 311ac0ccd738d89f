/*
 * Builds the blur result in photo coordinates: the sharp original first, then a layer holding the
 * blurred copy stretched to photo size and cut by an alpha mask with DST_IN. In manual mode the
 * mask comes from replaying the painted and erased strokes. In the other modes the mask is fully
 * opaque, with a circle or a full-width band cleared when area selection is on. The same compose
 * step draws on screen through a fit-and-centre matrix and into createResultBitmap at full size.
 * Touches, mapped back to photo pixels, either extend the stroke in progress or move the focus.
 * Undo and redo move whole strokes between two lists and report both sizes to the listener.
 */
package com.prisario.photoeditor.view.editor.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The blur tool's canvas: the photo with its blurred copy over it. Where the blur shows depends on
 * the area: the whole photo, or, with area selection on, all but a sharp circle (type 0) or a sharp
 * band (type 1) that a drag moves; in manual mode (type 2) the blur shows where the user painted
 * it (the eraser takes it away again, undo and redo step through the strokes).
 */
public class BlurView extends View {
    /** Told how many strokes can be undone and redone. */
    public interface OnManualStackChangedListener {
        void updateUndoRedo(int undoSize, int redoSize);
    }

    /**
     * A finished stroke keeps the width and eraser flag it had when the finger lifted, so later
     * brush changes leave it as it was.
     */
    private static class Stroke {
        final Path path;
        final float width;
        final boolean eraser;

        Stroke(Path path, float width, boolean eraser) {
            this.path = path;
            this.width = width;
            this.eraser = eraser;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    /**
     * Replayed in order, so a later stroke wins over an earlier one where they overlap.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * Used as a stack for redo; any new stroke empties it.
     */
    private final List<Stroke> undone = new ArrayList<>();
    private OnManualStackChangedListener listener;
    private Bitmap originalBitmap;
    private Bitmap blurBitmap;
    private int areaType;
    private boolean selectArea;
    private boolean showOriginal;
    private boolean eraser;
    private boolean showPathSize;
    /** 0 to 100 of the brush sizes. */
    private int pathSize = 50;
    /**
     * Stays at −1 until setOriginalBitmap centres it on the photo.
     */
    private float focusX = -1;
    private float focusY = -1;
    private Path currentPath;
    private float lastX;
    private float lastY;

    public BlurView(Context context) {
        this(context, null);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        maskPaint.setStrokeCap(Paint.Cap.ROUND);
        maskPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnManualStackChangedListener(OnManualStackChangedListener listener) {
        this.listener = listener;
    }

    public void setOriginalBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
        focusX = bitmap.getWidth() / 2f;
        focusY = bitmap.getHeight() / 2f;
        invalidate();
    }

    /**
     * Can be any size, because compose stretches it to the photo's full size.
     */
    public void setBlurBitmap(Bitmap bitmap) {
        blurBitmap = bitmap;
        invalidate();
    }

    public void setAreaType(int areaType) {
        this.areaType = areaType;
        invalidate();
    }

    /** With selection on, the sharp circle or band of the area type is kept out of the blur. */
    public void setBlurSelectArea(boolean selectArea) {
        this.selectArea = selectArea;
        invalidate();
    }

    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
        invalidate();
    }

    /**
     * Applies to the stroke in progress, and is stored with that stroke when the finger lifts.
     */
    public void setManualEraser(boolean eraser) {
        this.eraser = eraser;
    }

    public void setManualPathSize(int size) {
        pathSize = size;
        invalidate();
    }

    public void showPathSizePreview() {
        showPathSize = true;
        invalidate();
    }

    public void hidePathSizePreview() {
        showPathSize = false;
        invalidate();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            // Takes back only finished strokes; a stroke still being drawn is not touched.
            undone.add(strokes.remove(strokes.size() - 1));
            stackChanged();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            stackChanged();
        }
    }

    private void stackChanged() {
        invalidate();
        if (listener != null) {
            listener.updateUndoRedo(strokes.size(), undone.size());
        }
    }

    /** The photo with the blur where it shows, at the photo's size. */
    public Bitmap createResultBitmap() {
        // Made at the photo's own size whatever the view size, because compose draws with no
        // scaling.
        Bitmap result = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        compose(new Canvas(result));
        return result;
    }

    private float brushWidth() {
        // Same rule as the cut-out brush: the default 50 gives 0.11 of the longer side, which is
        // 330 pixels on a 3000-pixel side.
        return Math.max(originalBitmap.getWidth(), originalBitmap.getHeight()) * (0.01f + pathSize * 0.002f);
    }

    private float focusRadius() {
        // A 4000×3000 photo gives a 750-pixel radius, and a band 750 pixels tall, half above and
        // half below focusY.
        return Math.min(originalBitmap.getWidth(), originalBitmap.getHeight()) / 4f;
    }

    /** Draws the result in photo coordinates. */
    private void compose(Canvas canvas) {
        // The sharp photo goes underneath, so anywhere the mask is clear the original shows
        // through.
        canvas.drawBitmap(originalBitmap, 0, 0, paint);
        // Without a blur, or while the original is being shown, the result is the plain photo.
        if (blurBitmap == null || showOriginal) {
            return;
        }
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(mask);
        maskPaint.setXfermode(null);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(Color.BLACK);
        // In manual mode the mask starts fully transparent, so nothing is blurred until painted.
        // Erasing after painting clears the blur, and painting again restores it.
        if (areaType == 2) {
            for (Stroke stroke : strokes) {
                maskPaint.setStyle(Paint.Style.STROKE);
                maskPaint.setStrokeWidth(stroke.width);
                // CLEAR makes the mask transparent under the stroke, which takes the blur away
                // there.
                maskPaint.setXfermode(stroke.eraser ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
                maskCanvas.drawPath(stroke.path, maskPaint);
            }
            // The stroke in progress uses the current width and eraser flag, so the user sees it
            // take effect while drawing.
            if (currentPath != null) {
                maskPaint.setStyle(Paint.Style.STROKE);
                maskPaint.setStrokeWidth(brushWidth());
                maskPaint.setXfermode(eraser ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
                maskCanvas.drawPath(currentPath, maskPaint);
            }
        } else {
            maskCanvas.drawColor(Color.BLACK);
            if (selectArea) {
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                if (areaType == 0) {
                    maskCanvas.drawCircle(focusX, focusY, focusRadius(), maskPaint);
                } else {
                    // The band always spans the full width; only focusY places it, and focusX has
                    // no effect here.
                    maskCanvas.drawRect(0, focusY - focusRadius() / 2, width, focusY + focusRadius() / 2, maskPaint);
                }
            }
        }
        maskPaint.setXfermode(null);
        Bitmap layer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas layerCanvas = new Canvas(layer);
        // A null source rectangle takes the whole blurred bitmap and stretches it to the photo's
        // size.
        layerCanvas.drawBitmap(blurBitmap, null, new android.graphics.RectF(0, 0, width, height), paint);
        Paint inPaint = new Paint();
        inPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // DST_IN keeps the blurred pixels only where the mask has alpha. The mask's colour does
        // not matter, and its antialiased edges give a soft edge to the blur.
        layerCanvas.drawBitmap(mask, 0, 0, inPaint);
        canvas.drawBitmap(layer, 0, 0, paint);
    }

    private void updateMatrix() {
        float scale = Math.min((float) getWidth() / originalBitmap.getWidth(), (float) getHeight() / originalBitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - originalBitmap.getWidth() * scale) / 2f, (getHeight() - originalBitmap.getHeight() * scale) / 2f);
        matrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (originalBitmap == null || getWidth() == 0) {
            return;
        }
        updateMatrix();
        canvas.save();
        // With the matrix applied, compose and the outlines work in photo pixels. The 2 dp outline
        // width is therefore scaled by the fit scale as well.
        canvas.concat(matrix);
        compose(canvas);
        if (selectArea && areaType == 0 && !showOriginal) {
            canvas.drawCircle(focusX, focusY, focusRadius(), outlinePaint);
        }
        if (showPathSize) {
            // A preview of the brush at the photo's centre, its diameter equal to brushWidth.
            canvas.drawCircle(originalBitmap.getWidth() / 2f, originalBitmap.getHeight() / 2f, brushWidth() / 2, outlinePaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (originalBitmap == null) {
            return false;
        }
        updateMatrix();
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only manual mode starts a path; in the other modes a drag moves the focus.
                if (areaType == 2) {
                    currentPath = new Path();
                    currentPath.moveTo(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (areaType == 2 && currentPath != null) {
                    currentPath.lineTo(point[0], point[1]);
                } else if (selectArea) {
                    focusX += point[0] - lastX;
                    focusY += point[1] - lastY;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (areaType == 2 && currentPath != null) {
                    // The small offset makes a tap with no moves leave a round dot.
                    currentPath.lineTo(point[0] + 0.1f, point[1]);
                    strokes.add(new Stroke(currentPath, brushWidth(), eraser));
                    // Any new stroke ends the redo history.
                    undone.clear();
                    currentPath = null;
                    stackChanged();
                }
                break;
            default:
                break;
        }
        lastX = point[0];
        lastY = point[1];
        invalidate();
        return true;
    }
}
