/*
 * Shows the photo fitted and centred in the view, dimmed, with the part inside the current outline
 * at full strength and the outline stroked on top. All geometry lives in photo pixels: every draw
 * and touch recomputes the fit matrix and its inverse, and touches are mapped back to photo
 * pixels. The same outline then cuts the result bitmap at full resolution. Action 1 takes the
 * outline from the free path built over press, move and lift; any other action builds it from the
 * chosen shape placed at shapeBounds. setOriginalBitmap must come before a result is requested.
 */
package com.prisario.photoeditor.view.cutout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import shape.CutoutShape;
import shape.ShapeRatios;

/**
 * The cut-out tool's shape canvas: action 2 lays a shape over the photo (a drag moves it), action 1
 * lets the finger draw the outline freely; the result is the photo inside the outline, cut to its
 * bounds.
 */
public class CutoutShapeView extends View {
    /** Told when the outline changed, so the result may be saved again. */
    public interface OnCutoutShapeChangeListener {
        /**
         * Called on every finger lift, whatever the action.
         */
        void onHistoryReset();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    /**
     * Maps view touches back to photo pixels; updateMatrix keeps it in step with matrix.
     */
    private final Matrix inverse = new Matrix();
    private OnCutoutShapeChangeListener listener;
    private Bitmap originalBitmap;
    /**
     * 1 is free drawing and 2 is shape placement; the view starts in shape mode.
     */
    private int action = 2;
    private CutoutShape shapeEntity;
    /** The shape's place on the photo (photo pixels). */
    private final RectF shapeBounds = new RectF();
    /**
     * Null until a press in free mode; setAction clears it.
     */
    private Path freePath;
    /**
     * The previous touch in photo pixels. It is set after every event, including the press, so a
     * drag's first move is measured from the press.
     */
    private float lastX;
    private float lastY;

    public CutoutShapeView(Context context) {
        this(context, null);
    }

    public CutoutShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnCutoutShapeChangeListener(OnCutoutShapeChangeListener listener) {
        this.listener = listener;
    }

    public void setOriginalBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
        // The shape starts as a centred square 60% of the shorter side: a 1000x800 photo gives
        // side 480 and bounds (260,160,740,640). The bitmap must not be null.
        float side = Math.min(bitmap.getWidth(), bitmap.getHeight()) * 0.6f;
        shapeBounds.set((bitmap.getWidth() - side) / 2f, (bitmap.getHeight() - side) / 2f,
                (bitmap.getWidth() + side) / 2f, (bitmap.getHeight() + side) / 2f);
        invalidate();
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
        // Switching actions drops any hand-drawn outline, so free mode starts empty.
        freePath = null;
        invalidate();
    }

    public CutoutShape getShapeEntity() {
        return shapeEntity;
    }

    public void setShapeEntity(CutoutShape shapeEntity) {
        this.shapeEntity = shapeEntity;
        invalidate();
    }

    /** The outline on the photo, or null when none is drawn yet. */
    private Path outline() {
        if (action == 1) {
            return freePath;
        }
        if (shapeEntity == null) {
            return null;
        }
        // The entity's amount is scaled by screen density to give the corner radius, applied in
        // the same photo-pixel space as the bounds.
        float corner = shapeEntity.getAmount() * getResources().getDisplayMetrics().density;
        return ShapeRatios.createPath(getContext(), shapeEntity.getType(), shapeBounds, corner);
    }

    /** The photo inside the outline, cut to the outline's bounds (the whole photo when there is none). */
    public Bitmap getResultBitmap() {
        Path outline = outline();
        if (outline == null) {
            // With no outline yet, the result is a full-size copy, a bitmap separate from the
            // source.
            return originalBitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        RectF bounds = new RectF();
        outline.computeBounds(bounds, true);
        // Any part of the outline beyond the photo is cut off, and the size is at least 1x1 so
        // createBitmap never gets zero.
        bounds.intersect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
        Bitmap result = Bitmap.createBitmap(Math.max(1, Math.round(bounds.width())), Math.max(1, Math.round(bounds.height())), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Shifting by the bounds' corner puts the outline's top-left at the result's origin.
        canvas.translate(-bounds.left, -bounds.top);
        canvas.clipPath(outline);
        // paint is shared with onDraw, which restores full alpha after its dimmed pass, so the
        // photo is copied here at full opacity.
        canvas.drawBitmap(originalBitmap, 0, 0, paint);
        return result;
    }

    private void updateMatrix() {
        // Fit-centre uses the smaller ratio so the whole photo fits. A 1000x800 photo in a 500x500
        // view gets scale 0.5 and a 50 px vertical offset.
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
        canvas.concat(matrix);
        // About a third opacity for the area outside the outline.
        paint.setAlpha(90);
        canvas.drawBitmap(originalBitmap, 0, 0, paint);
        paint.setAlpha(255);
        Path outline = outline();
        if (outline != null) {
            canvas.save();
            canvas.clipPath(outline);
            canvas.drawBitmap(originalBitmap, 0, 0, paint);
            canvas.restore();
            canvas.drawPath(outline, outlinePaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (originalBitmap == null) {
            return false;
        }
        // Recomputed so the inverse matches the current view size even before any draw.
        updateMatrix();
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (action == 1) {
                    // Each press in free mode starts a new outline and discards the previous one.
                    freePath = new Path();
                    freePath.moveTo(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (action == 1 && freePath != null) {
                    freePath.lineTo(point[0], point[1]);
                } else if (action == 2) {
                    // Moves the shape by the finger's delta in photo pixels. A drag anywhere on
                    // the view moves it, not only one that starts on the shape.
                    shapeBounds.offset(point[0] - lastX, point[1] - lastY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (action == 1 && freePath != null) {
                    // Closing joins the last point to the first, so the clip uses a closed region.
                    freePath.close();
                }
                if (listener != null) {
                    listener.onHistoryReset();
                }
                break;
            default:
                break;
        }
        lastX = point[0];
        lastY = point[1];
        invalidate();
        // Every event is consumed, so the rest of the gesture keeps arriving here.
        return true;
    }
}
