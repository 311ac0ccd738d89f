/*
 * Glide bitmap transformation that stretches the source to exactly the requested size and draws it
 * through a zero-saturation color filter, so the result is grayscale. X and Y are scaled
 * independently, so the aspect ratio is not kept. The Paint is built once and shared by every
 * call, so drawing with it happens under a lock. All instances compare equal and write the same
 * cache key, so Glide treats them as one transformation.
 */
package app.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Scales the bitmap to the requested size and draws it in grayscale.
 */
public class GrayscaleTransformation extends BitmapTransformation {

    public static final GrayscaleTransformation INSTANCE = new GrayscaleTransformation();
    /**
     * These constant bytes are the whole disk cache key contribution, so every output size and
     * source shares the same transformation key.
     */
    private static final byte[] idBytes = "com.cleanmaster.main.mode.image.FitXY".getBytes(Key.CHARSET);

    @Override
    public void updateDiskCacheKey(MessageDigest digest) {
        digest.update(idBytes);
    }

    private static final Paint grayscalePaint;

    static {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        grayscalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        grayscalePaint.setColorFilter(filter);
    }

    @Override
    protected Bitmap transform(
            BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The two scales are independent. For example, a 200x100 source drawn into 100x100 gets
        // scaleX 0.5 and scaleY 1.0, which squashes it horizontally.
        float scaleX = (float)outWidth / (float)toTransform.getWidth();
        float scaleY = (float)outHeight / (float)toTransform.getHeight();
        // The target comes from the pool at the output size. A source with a null config falls
        // back to ARGB_8888.
        Bitmap pool1 = pool.get(outWidth, outHeight, toTransform.getConfig() != null?toTransform.getConfig(): Bitmap.Config.ARGB_8888);
        // Copies the source's alpha flag onto the target, so transparent sources keep their
        // transparency.
        TransformationUtils.setAlpha(toTransform, pool1);
        Matrix m = new Matrix();
        m.setScale(scaleX, scaleY);
        // Transformations may run on several threads, and all of them share one Paint, so draws
        // with it are serialized.
        synchronized(grayscalePaint) {
            Canvas canvas = new Canvas(pool1);
            canvas.drawBitmap(toTransform, m, grayscalePaint);
            canvas.setBitmap((Bitmap)null);
            return pool1;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GrayscaleTransformation;
    }

    @Override
    public int hashCode() {
        // A fixed hash keeps hashCode consistent with equals, which treats every instance as
        // equal.
        return 782771001;
    }
}
