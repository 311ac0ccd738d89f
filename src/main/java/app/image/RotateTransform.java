/*
 * Glide bitmap transformation that rotates the whole source by a fixed angle in degrees without
 * cropping, ignoring the requested output width and height.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.security.MessageDigest;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RotateTransform extends BitmapTransformation {
    private float rotation;

    public RotateTransform(float rotation) {
        this.rotation = rotation;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Hashing the text rotate plus the angle, e.g. rotate90.0, keeps cached results for
        // different angles apart.
        messageDigest.update(getCacheKey().getBytes());
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    public String getCacheKey() {
        return "rotate" + rotation;
    }
}
