/*
 * Glide transformation that center-crops the bitmap to the requested size through CenterCrop, then
 * paints it as a rounded rectangle with the stored radius. The cache key, equals and hashCode
 * depend on the radius alone, so Glide treats instances with equal radii as the same
 * transformation and caches their output together.
 */
package app.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class RoundCornerTransform extends CenterCrop {
    private int radius;

    public RoundCornerTransform(int radius) {
        this.radius = radius;
    }

    /**
     * Paints the whole bitmap through a clamped shader into a rounded rectangle of its own size.
     * The pooled bitmap comes from Glide cleared to transparent, so the corners stay transparent.
     * A null input returns null.
     */
    private Bitmap roundBitmap(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) return null;
        Bitmap roundImage = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundImage);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rectF = new RectF(0,0,bitmap.getWidth(),bitmap.getHeight());
        canvas.drawRoundRect(rectF,radius,radius,paint);
        return roundImage;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(cacheKey().getBytes(Key.CHARSET));
    }

    /**
     * 先由父类处理bitmap，再对结果做圆角处理
     * */
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The crop runs first so that the corners are rounded at the final output size. Rounding
        // first would let the crop cut them away.
        return roundBitmap(pool, super.transform(pool, toTransform, outWidth, outHeight));
    }


    public String cacheKey() {
        // The radius is part of the key; for example, radius 8 and radius 16 give different keys.
        return "com.prisario.photoeditor.utils.bitmap.RoundTransform" + radius;
    }

    @Override
    public int hashCode() {
        return cacheKey().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Two instances are equal only when their radii match, consistent with hashCode.
        return obj instanceof RoundCornerTransform && ((RoundCornerTransform) obj).radius == radius;
    }
}
