/*
 * Glide bitmap transformation that first center-crops the source to the requested size and then
 * rotates it by a fixed angle in degrees, with filtering.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.security.MessageDigest;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

public class CenterCropRotateTransform extends BitmapTransformation {
    private float rotation;

    CenterCropRotateTransform(float rotation) {
        this.rotation = rotation;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The angle is part of the key, so each angle gets its own disk cache entry, e.g. 90 gives
        // center_crop_rotate90.0.
        messageDigest.update(getCacheKey().getBytes());
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap centerCrop = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // The new bitmap is sized to the rotated bounds, so a 90 degree rotation swaps the cropped
        // width and height.
        return Bitmap.createBitmap(centerCrop, 0, 0, centerCrop.getWidth(), centerCrop.getHeight(), matrix, true);
    }

    public String getCacheKey() {
        return "center_crop_rotate" + rotation;
    }
}
