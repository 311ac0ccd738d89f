/*
 * Extends the base builder with a background colour taken from the cover's palette and a cached
 * loader for fallback artwork. getBackgroundColor computes the base colour first and returns it
 * only when the cover has no palette or no swatches.
 */
package app.playback.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.palette.graphics.Palette;

import java.lang.ref.SoftReference;
import java.util.List;

import palette.PaletteBitmap;

public abstract class ThemedNotificationBuilder extends BaseNotificationBuilder {
    /**
     * Held through a soft reference so the bitmap can be reclaimed under memory pressure; a
     * cleared or recycled entry triggers a reload.
     */
    private SoftReference<Bitmap> bitmapCache;

    public ThemedNotificationBuilder(Context context, boolean darkMode) {
        super(context, darkMode);
    }

    // Uses the most populous swatch, with its brightness capped at 50%.
    private int tintFromPalette(PaletteBitmap cover, int defaultColor) {
        Palette palette = cover.getPalette();
        if (palette != null) {
            List<Palette.Swatch> swatches = palette.getSwatches();
            if (!swatches.isEmpty()) {
                Palette.Swatch mainSwatch = null;
                for (Palette.Swatch swatch : swatches) {
                    // The strict greater-than keeps the first swatch when several have equal
                    // population.
                    if (mainSwatch == null || swatch.getPopulation() > mainSwatch.getPopulation()) {
                        mainSwatch = swatch;
                    }
                }
                if (mainSwatch != null) {
                    int mainColor = mainSwatch.getRgb();
                    float[] hsv = new float[3];
                    Color.colorToHSV(mainColor, hsv);
                    // Only the brightness is changed. For example, a swatch with value 0.8 becomes
                    // 0.5 with the same hue and saturation, while a swatch with value 0.3 stays at
                    // 0.3.
                    if (hsv[2] > 0.5f) {
                        hsv[2] = 0.5f;
                    }
                    return Color.HSVToColor(hsv);
                }
            }
        }
        return defaultColor;
    }

    @Override
    protected int getBackgroundColor(PaletteBitmap cover) {
        int result = super.getBackgroundColor(cover);
        return tintFromPalette(cover, result);
    }

    public Bitmap loadBitmap(int artworkRes) {
        // The cache holds one bitmap regardless of artworkRes. A later call with a different
        // resource returns the earlier bitmap for as long as it is still alive and not recycled.
        if (bitmapCache != null) {
            Bitmap cached = bitmapCache.get();
            if (!(cached == null || cached.isRecycled())) {
                return cached;
            }
        }
        Drawable drawable = context.getResources().getDrawable(artworkRes);
        // Drawables that are not bitmap-backed, such as vectors, are drawn onto a new bitmap.
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : renderDrawable(drawable);
        bitmapCache = new SoftReference<>(bitmap);
        return bitmap;
    }

    private static Bitmap renderDrawable(Drawable drawable) {
        // Intrinsic size is -1 for drawables without one, so each dimension is clamped to at least
        // 1 pixel; createBitmap rejects zero or negative sizes.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
