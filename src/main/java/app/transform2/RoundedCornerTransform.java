/*
 * Glide transformation that center-crops an image and then rounds its corners with a fixed radius.
 * Instances are cached per radius. The id string, equality, hash and disk cache key all depend
 * only on the radius, so Glide treats equal radii as the same transformation.
 */
package app.transform2;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.SparseArray;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class RoundedCornerTransform extends CenterCrop {

    private int radius;

    /**
     * One shared instance per radius, created on the first request for it.
     */
    private static final SparseArray<RoundedCornerTransform> instances = new SparseArray<>();

    public static RoundedCornerTransform getInstance(int radius) {
        RoundedCornerTransform instance = instances.get(radius);
        if (instance == null) {
            instance = new RoundedCornerTransform(radius);
            instances.put(radius, instance);
        }
        return instance;
    }

    private RoundedCornerTransform(int radius) {
        super();
        this.radius = radius;
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The output has the cropped bitmap's size, and a pooled bitmap is reused when one is
        // available.
        Bitmap result = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if(result==null){
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        final Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints source pixels only inside the rounded rectangle; nothing is drawn
        // outside the corners.
        paint.setShader(new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // For example, radius 8 writes an id ending in -8, so cached results for other radii are
        // not reused.
        messageDigest.update(getId().getBytes(Key.CHARSET));
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
        final Bitmap source = super.transform(pool, bitmap, outWidth, outHeight);
        return roundBitmap(pool, source);
    }

    public String getId() {
        return "RoundTransform.com.prisario.browser.widget-" + radius;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornerTransform && ((RoundedCornerTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}
