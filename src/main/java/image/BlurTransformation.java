/*
 * Glide transformation that blurs decoded bitmaps with a fixed radius. A radius of zero or less
 * passes the bitmap through unchanged. Radii up to 25 try the RenderScript blur first. Larger
 * radii, or a RenderScript runtime error, fall back to the Java stack blur, which reuses the input
 * bitmap. The radius is part of the cache key.
 */
package image;

import android.graphics.Bitmap;
import android.renderscript.RSRuntimeException;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import util.AppContext;
import util.Logger;

public class BlurTransformation extends BitmapTransformation {

    public static final BlurTransformation DEFAULT = new BlurTransformation(40);

    private int radius;

    public BlurTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest digest) {
        // Glide keys transformed results in its disk cache by this digest, so instances with equal
        // radii share entries and different radii stay apart.
        digest.update(getKey().getBytes(Key.CHARSET));
    }

    @Override
    protected Bitmap transform(BitmapPool bitmapPool, Bitmap toTransform, int outWidth, int outHeight) {
        if (this.radius <= 0) return toTransform;
        Bitmap.Config config = toTransform.getConfig();
        // getConfig can return null for some bitmap formats, so ARGB_8888 is used for the fallback
        // blur.
        if (config == null) config = Bitmap.Config.ARGB_8888;
        Bitmap result = null;
        if (this.radius <= 25) {
            try {
                result = BlurHelper.blur(AppContext.getInstance().getContext(), toTransform, radius);
            } catch (RSRuntimeException e) {
                if (Logger.DEBUG)
                    e.printStackTrace();
            }
        }
        if (result == null)
            result = BlurUtil.fastBlur(toTransform, radius, true, config);
        return result;
    }

    public String getKey() {
        return "BlurTransformation.com.prisario.music.model.image" + this.radius;
    }
}
