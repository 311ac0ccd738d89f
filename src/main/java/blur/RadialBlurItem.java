/*
 * Spins the picture by averaging 16 copies turned about its centre across a small arc.
 */
package blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/** Spin blur: the picture turned back and forth about its centre. */
public class RadialBlurItem extends BlurPresetItem {
    public RadialBlurItem(Context context, int thumbnailRes) {
        super(context, thumbnailRes);
    }

    @Override
    public Bitmap render(final Bitmap source) {
        final float degrees = getProgress() / 10f;
        return average(source, 16, new Placement() {
            @Override
            public void place(Canvas canvas, int index, int count) {
                // The arc is strength/10 degrees around zero: at strength 50 it is 5, so copy 1
                // turns about -2.17 degrees and copy 15 turns +2.5.
                canvas.rotate(degrees * (index / (count - 1f) - 0.5f), source.getWidth() / 2f, source.getHeight() / 2f);
            }
        });
    }
}
