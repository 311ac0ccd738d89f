package appwall.bitmap;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide cache keyed by URL. Soft references let the VM reclaim bitmaps under memory
 * pressure, so a hit is never guaranteed.
 */
public class BitmapMemoryCache {
    private static final Map<String, SoftReference<Bitmap>> cache = new HashMap<>();

    /**
     * Reads are synchronized on the same lock as put, so get and put on the same map do not race
     * across threads.
     */
    public static synchronized Bitmap get(String url) {
        SoftReference<Bitmap> reference = cache.get(url);
        if (reference != null) {
            Bitmap bitmap = reference.get();
            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            }
            // Drops entries whose bitmap was cleared or recycled, so later lookups skip them.
            cache.remove(url);
        }
        return null;
    }

    public static void put(String url, Bitmap bitmap) {
        synchronized (BitmapMemoryCache.class) {
            SoftReference<Bitmap> reference = new SoftReference<>(bitmap);
            cache.put(url, reference);
        }
    }
}
