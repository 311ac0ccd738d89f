package palette;

import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

/**
 * A decoded cover together with the colour palette taken from it. The default instance has
 * neither.
 */
public class PaletteBitmap {
    private static final PaletteBitmap DEFAULT = new PaletteBitmap(null, null);

    private final Bitmap bitmap;
    private final Palette palette;

    public PaletteBitmap(Bitmap bitmap, Palette palette) {
        this.bitmap = bitmap;
        this.palette = palette;
    }

    public static PaletteBitmap getDefault() {
        return DEFAULT;
    }

    public boolean hasBitmap() {
        return bitmap != null && !bitmap.isRecycled();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Palette getPalette() {
        return palette;
    }
}
