/*
 * Shows a bitmap fitted and centred in the view with a crop rectangle over it, and a drag moves
 * that rectangle. The rectangle is kept in image pixels. updateMatrix maps image pixels to the
 * screen, so onDraw uses it to place the photo and the frame, and onTouchEvent uses its scale to
 * turn finger movement back into image pixels. setCropSize resizes the rectangle about its centre,
 * and getCroppedBitmap cuts it out of the bitmap.
 */
package com.lfj.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Written from its callers: the "com.lfj" crop library's crop view. It shows the photo fitted into
 * the view with the crop rectangle over it (image pixels; the outside is dimmed), moves the
 * rectangle with a drag, takes an exact size from the size dialog and cuts the rectangle out of
 * the photo.
 */
public class CropView extends View {
    private static final int MIN_CROP_SIZE = 10;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    /**
     * Held in image pixels, not screen pixels.
     */
    private final RectF cropRect = new RectF();
    /**
     * cropRect mapped to the screen, refilled on each draw.
     */
    private final RectF screenRect = new RectF();
    private Bitmap bitmap;
    /** Width / height of the crop; 0 is a free crop. */
    private float cropRatio;
    /**
     * The finger position at the previous event, used for the drag delta.
     */
    private float lastX;
    private float lastY;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Shows the photo with the whole of it selected. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Needs a non-null bitmap.
        cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    public int getImageWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getImageHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    public int getCropWidth() {
        return Math.round(cropRect.width());
    }

    public int getCropHeight() {
        return Math.round(cropRect.height());
    }

    public int[] getMinCropSize() {
        return new int[]{MIN_CROP_SIZE, MIN_CROP_SIZE};
    }

    public float getCropRatio() {
        return cropRatio;
    }

    /** Sets the crop to width x height image pixels, centred on the current crop. */
    public void setCropSize(int width, int height) {
        // The centre is pushed inward so the rectangle stays inside the image. For example, with
        // an image 1000 wide, centre x 100 and width 400: max(100, 200) = 200 and min(200, 800) =
        // 200, so left is 0 and right is 400.
        float centerX = Math.min(Math.max(cropRect.centerX(), width / 2f), getImageWidth() - width / 2f);
        float centerY = Math.min(Math.max(cropRect.centerY(), height / 2f), getImageHeight() - height / 2f);
        cropRect.set(centerX - width / 2f, centerY - height / 2f, centerX + width / 2f, centerY + height / 2f);
        invalidate();
    }

    /** The part of the photo inside the crop rectangle. */
    public Bitmap getCroppedBitmap() {
        int left = Math.max(0, Math.round(cropRect.left));
        int top = Math.max(0, Math.round(cropRect.top));
        // The rounded left and the rounded width can together pass the bitmap's edge by a pixel,
        // so width and height are cut to what the bitmap still holds, which keeps createBitmap
        // inside its bounds.
        int width = Math.min(getCropWidth(), bitmap.getWidth() - left);
        int height = Math.min(getCropHeight(), bitmap.getHeight() - top);
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    private void updateMatrix() {
        // Fit-centre scale, taking the smaller ratio. For example, a view of 1080×1920 and an
        // image of 4000×3000 give min(0.27, 0.64) = 0.27. The image becomes 1080×810 and is moved
        // down by (1920 - 810) / 2 = 555.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        // Rebuilt every frame so that a change in view size is picked up.
        updateMatrix();
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        matrix.mapRect(screenRect, cropRect);
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(image);
        // The top and bottom bands span the full image width, while the side bands cover only the
        // crop's height, so no area is dimmed twice.
        canvas.drawRect(image.left, image.top, image.right, screenRect.top, dimPaint);
        canvas.drawRect(image.left, screenRect.bottom, image.right, image.bottom, dimPaint);
        canvas.drawRect(image.left, screenRect.top, screenRect.left, screenRect.bottom, dimPaint);
        canvas.drawRect(screenRect.right, screenRect.top, image.right, screenRect.bottom, dimPaint);
        canvas.drawRect(screenRect, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            updateMatrix();
            float[] values = new float[9];
            matrix.getValues(values);
            // The matrix scale is uniform, so the x scale serves both axes.
            float scale = values[Matrix.MSCALE_X];
            float dx = (event.getX() - lastX) / scale;
            float dy = (event.getY() - lastY) / scale;
            // Clamped so the rectangle never leaves the image. For example, with left at 5 and a
            // finger move of 20 image pixels to the left, max(-20, -5) = -5, so the rectangle
            // stops at 0.
            dx = Math.min(Math.max(dx, -cropRect.left), bitmap.getWidth() - cropRect.right);
            dy = Math.min(Math.max(dy, -cropRect.top), bitmap.getHeight() - cropRect.bottom);
            cropRect.offset(dx, dy);
            invalidate();
        }
        // Saved on every event, including ACTION_DOWN, so the first move is measured from the
        // press point.
        lastX = event.getX();
        lastY = event.getY();
        // Returning true claims ACTION_DOWN; without that, the later move events would not arrive.
        return true;
    }
}
