/*
 * Draws the middle square of the photo across a square view, reflected according to the MirrorItem
 * type, and then lays any overlay over the whole view. setBitmap and setMirror only store state
 * and invalidate. onDraw and createMirrorBitmap both go through drawMirror, so the screen and the
 * exported picture share one drawing path, always laid out in view coordinates.
 */
package com.prisario.photoeditor.view.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import model.MirrorItem;

/**
 * The mirror tool's canvas: a square showing the middle of the photo with one part reflected onto
 * the other (see MirrorItem for the types) and, for 3D effects, an overlay over it.
 */
public class MirrorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private Bitmap overlay;
    private MirrorItem mirror;

    public MirrorView(Context context) {
        this(context, null);
    }

    public MirrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    /**
     * A null mirror draws the plain crop, as type 0 does; a null overlay draws nothing on top.
     */
    public void setMirror(Bitmap overlay, MirrorItem mirror) {
        this.overlay = overlay;
        this.mirror = mirror;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The smaller measured side wins, so 1080 x 1500 becomes 1080 x 1080; drawMirror relies on
        // this to show the square crop undistorted.
        int side = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(side, side);
    }

    /** The effect drawn at scale into a width x height picture. */
    public Bitmap createMirrorBitmap(float scaleX, float scaleY, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // drawMirror lays out in the view's own size, so the scale must map that onto the picture:
        // a 540-pixel view exported at 1080 x 1080 needs 2, 2, and other values crop or leave
        // blank area.
        canvas.scale(scaleX, scaleY);
        drawMirror(canvas, getWidth(), getHeight());
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawMirror(canvas, getWidth(), getHeight());
    }

    private void drawMirror(Canvas canvas, int width, int height) {
        // Nothing is drawn before a bitmap is set or while the view has no size; an exported
        // picture then stays transparent.
        if (bitmap == null || width == 0 || height == 0) {
            return;
        }
        // The middle square of the photo fills the view.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Example: a 4000 x 3000 photo gives side 3000 and source (500, 0, 3500, 3000); integer
        // halving can shift the square by one pixel when the difference of sides is odd.
        Rect source = new Rect((bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2,
                (bitmap.getWidth() + side) / 2, (bitmap.getHeight() + side) / 2);
        RectF whole = new RectF(0, 0, width, height);
        int type = mirror == null ? 0 : mirror.getType();
        float halfX = width / 2f;
        float halfY = height / 2f;
        if (type == 0) {
            canvas.drawBitmap(bitmap, source, whole, paint);
        } else if (type == 1 || type == 2) {
            // The kept half is drawn where it is; its reflection covers the other half.
            canvas.save();
            // Type 1 keeps the left half (0 to halfX) and type 2 the right half.
            canvas.clipRect(type == 1 ? 0 : halfX, 0, type == 1 ? halfX : width, height);
            canvas.drawBitmap(bitmap, source, whole, paint);
            canvas.restore();
            canvas.save();
            canvas.clipRect(type == 1 ? halfX : 0, 0, type == 1 ? width : halfX, height);
            // Mirroring about the vertical centre line sends the kept half's pixels into the
            // opposite clip, so type 1 shows the left half reversed on the right.
            canvas.scale(-1, 1, halfX, halfY);
            canvas.drawBitmap(bitmap, source, whole, paint);
            canvas.restore();
        } else if (type == 3 || type == 4) {
            canvas.save();
            // Types 3 and 4 do the same vertically: 3 keeps the top half and 4 the bottom,
            // mirrored about the horizontal centre line.
            canvas.clipRect(0, type == 3 ? 0 : halfY, width, type == 3 ? halfY : height);
            canvas.drawBitmap(bitmap, source, whole, paint);
            canvas.restore();
            canvas.save();
            canvas.clipRect(0, type == 3 ? halfY : 0, width, type == 3 ? height : halfY);
            canvas.scale(1, -1, halfX, halfY);
            canvas.drawBitmap(bitmap, source, whole, paint);
            canvas.restore();
        } else {
            // The top-left quarter, reflected into the other three.
            for (int i = 0; i < 4; i++) {
                canvas.save();
                // i picks the quarter: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right;
                // every type other than 0 to 4 lands in this branch.
                canvas.clipRect(i % 2 == 0 ? 0 : halfX, i < 2 ? 0 : halfY, i % 2 == 0 ? halfX : width, i < 2 ? halfY : height);
                // Each quarter flips on the axes that separate it from the top-left one: 1 flips
                // x, 2 flips y, 3 both, so all four show top-left content.
                canvas.scale(i % 2 == 0 ? 1 : -1, i < 2 ? 1 : -1, halfX, halfY);
                canvas.drawBitmap(bitmap, source, whole, paint);
                canvas.restore();
            }
        }
        // The overlay goes last so it covers the mirrored image, and it is stretched to the whole
        // view whatever its own aspect.
        if (overlay != null) {
            canvas.drawBitmap(overlay, null, whole, paint);
        }
    }
}
