/*
 * Keeps a source bitmap and a blur preset; getRenderedBitmap passes the bitmap to the preset's
 * render, so both setters must run before it.
 */
package render;

import android.content.Context;
import android.graphics.Bitmap;

import blur.BlurPresetItem;

/** Blurs the blur tool's photo with the chosen effect. */
public class BlurRenderer {
    private Bitmap sourceBitmap;
    private BlurPresetItem blurItem;

    public BlurRenderer(Context context) {
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    public void setBlurItem(BlurPresetItem blurItem) {
        this.blurItem = blurItem;
    }

    public Bitmap getRenderedBitmap() {
        return blurItem.render(sourceBitmap);
    }
}
