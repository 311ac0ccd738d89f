package app.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.security.MessageDigest;

import p4.d_2;

import v4.h0_2;

/**
 * Center-crops to the requested size, then rotates the cropped bitmap by a fixed number of
 * degrees.
 */
public class CenterCropRotateTransform extends v4.h_2 {
    private float rotation;

    CenterCropRotateTransform(float rotation) {
        this.rotation = rotation;
    }

    @Override
    public void a(MessageDigest messageDigest) {
        // The rotation is part of the key, so different angles are cached separately.
        messageDigest.update(getCacheKey().getBytes());
    }

    @Override
    protected Bitmap c(d_2 pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap centerCrop = h0_2.b(pool, toTransform, outWidth, outHeight);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // For angles other than multiples of 180 the result's width and height swap and may differ
        // from outWidth by outHeight.
        return Bitmap.createBitmap(centerCrop, 0, 0, centerCrop.getWidth(), centerCrop.getHeight(), matrix, true);
    }

    public String getCacheKey() {
        return "center_crop_rotate" + rotation;
    }
}
