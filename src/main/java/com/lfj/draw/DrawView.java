/*
 * A finger-drawing view: a stroke is built in the pen while the finger moves, and on lift it is
 * drawn into an off-screen layer bitmap that covers the view. onDraw stacks three things in order:
 * the fitted picture, the layer of finished strokes, and the stroke still in progress. After each
 * finished stroke the whole layer is written as a PNG and its path is handed to DoodleManager.
 * setCacheFilePath loads such a file back into the layer. exportBitmap and applyDrawing map the
 * layer back onto the picture's own pixels.
 */
package com.lfj.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.pen.Pen;
import app.pen.PenShape;
import doodle.DoodleConfig;
import doodle.DoodleManager;

/**
 * Drawing layer: the finger draws with the current pen (in the configured colour, opacity and
 * width) into a layer the size of the view, over an optional picture. Each finished stroke is
 * saved as a snapshot for undo/redo (DoodleManager); setCacheFilePath restores one.
 */
public class DrawView extends View {
    /**
     * FILTER_BITMAP_FLAG smooths the picture when imageMatrix scales it, and smooths the layer
     * when exportBitmap maps it back.
     */
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap imageBitmap;
    /**
     * The layer has the view's size and holds the finished strokes; it stays null until
     * ensureLayer runs while the view has a nonzero size.
     */
    private Bitmap layer;
    private Canvas layerCanvas;
    private Pen pen;
    private DoodleConfig config;
    private boolean drawEnable;
    /**
     * drawing is true from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, and while it is true
     * onDraw paints the unfinished stroke live.
     */
    private boolean drawing;
    /**
     * The counter makes snapshot names unique even when two strokes end in the same millisecond.
     */
    private int strokeCount;

    public DrawView(Context context) {
        super(context);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPen(Pen pen) {
        this.pen = pen;
    }

    public Pen getPen() {
        return pen;
    }

    public void setDrawConfigure(DoodleConfig config) {
        this.config = config;
    }

    public void setDrawEnable(boolean drawEnable) {
        this.drawEnable = drawEnable;
    }

    /** The picture drawn on, fitted into the view. */
    public void setImageBitmap(Bitmap bitmap) {
        this.imageBitmap = bitmap;
        invalidate();
    }

    private void ensureLayer() {
        // The layer is made only once, at the size the view has then, so a zero-sized view leaves
        // it null and callers must check.
        if (layer == null && getWidth() > 0 && getHeight() > 0) {
            layer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            layerCanvas = new Canvas(layer);
        }
    }

    /** Restores the drawing from a snapshot file; null clears it. */
    public void setCacheFilePath(String path) {
        ensureLayer();
        if (layer == null) {
            return;
        }
        // Clearing to fully transparent lets the picture show through; a snapshot file that fails
        // to decode leaves the layer empty.
        layer.eraseColor(0);
        if (path != null) {
            Bitmap snapshot = BitmapFactory.decodeFile(path);
            if (snapshot != null) {
                layerCanvas.drawBitmap(snapshot, 0, 0, null);
            }
        }
        invalidate();
    }

    public void clearAll() {
        if (layer != null) {
            layer.eraseColor(0);
        }
        invalidate();
    }

    private Matrix imageMatrix() {
        Matrix matrix = new Matrix();
        if (imageBitmap != null) {
            // The picture is fit-centred: for a 1000x500 view and a 2000x2000 picture, scale =
            // min(0.5, 0.25) = 0.25, with a shift of x=(1000-500)/2=250 and y=0.
            float scale = Math.min(getWidth() / (float) imageBitmap.getWidth(), getHeight() / (float) imageBitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((getWidth() - imageBitmap.getWidth() * scale) / 2f, (getHeight() - imageBitmap.getHeight() * scale) / 2f);
        }
        return matrix;
    }

    /** The picture with the drawing on it, at the picture's own size (or the view's without one). */
    public Bitmap exportBitmap() {
        if (imageBitmap == null) {
            ensureLayer();
            // With no picture, the copy is read-only, so strokes drawn later don't reach it.
            return layer == null ? null : layer.copy(Bitmap.Config.ARGB_8888, false);
        }
        Bitmap out = imageBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (layer != null) {
            Matrix inverse = new Matrix();
            // The inverse turns view coordinates into picture pixels; with the example above,
            // layer point (350,100) lands at (400,400).
            imageMatrix().invert(inverse);
            Canvas canvas = new Canvas(out);
            canvas.drawBitmap(layer, inverse, bitmapPaint);
        }
        return out;
    }

    /** Puts the drawing onto the picture, which then has no separate drawing. */
    public void applyDrawing() {
        if (imageBitmap != null) {
            // exportBitmap must run before clearAll or the strokes are lost; with no picture this
            // does nothing.
            imageBitmap = exportBitmap();
            clearAll();
        }
    }

    private void applyConfig() {
        // The config is read at each ACTION_DOWN, so a change takes effect from the next stroke.
        if (config != null && pen != null) {
            pen.setStrokeWidth(config.getStrokeWidth());
            pen.setAlpha(config.getAlpha());
            if (pen instanceof PenShape) {
                ((PenShape) pen).setColor(config.getColor());
                pen.setAlpha(config.getAlpha());
            }
        }
    }

    private void saveSnapshot() {
        File file = new File(getContext().getCacheDir(), "doodle_" + System.currentTimeMillis() + "_" + (strokeCount++) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps the layer's transparency, which setCacheFilePath needs; the path is
            // registered only when the write succeeds.
            layer.compress(Bitmap.CompressFormat.PNG, 100, out);
            DoodleManager.getInstance().add(file.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the gesture, so no later events of it arrive here.
        if (!drawEnable || pen == null) {
            return false;
        }
        ensureLayer();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                applyConfig();
                pen.reset();
                pen.moveTo(event.getX(), event.getY());
                drawing = true;
                break;
            case MotionEvent.ACTION_MOVE:
                pen.quadTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                pen.lineTo(event.getX(), event.getY());
                // layerCanvas is null while the view has no size; the stroke is then dropped and
                // no snapshot is made.
                if (layerCanvas != null) {
                    pen.draw(layerCanvas);
                    saveSnapshot();
                }
                pen.reset();
                drawing = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel throws away the stroke without drawing or saving it.
                pen.reset();
                drawing = false;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (imageBitmap != null) {
            canvas.drawBitmap(imageBitmap, imageMatrix(), bitmapPaint);
        }
        if (layer != null) {
            canvas.drawBitmap(layer, 0, 0, bitmapPaint);
        }
        if (drawing && pen != null) {
            pen.draw(canvas);
        }
    }
}
