/*
 * Streaks the picture outwards by averaging 16 copies, each scaled up a little more about the
 * centre.
 */
package blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/** Zoom blur: the picture streaked outwards from its centre. */
public class ZoomBlurItem extends BlurPresetItem {
    public ZoomBlurItem(Context context, int thumbnailRes) {
        super(context, thumbnailRes);
    }

    @Override
    public Bitmap render(final Bitmap source) {
        final float zoom = getProgress() / 500f;
        return average(source, 16, new Placement() {
            @Override
            public void place(Canvas canvas, int index, int count) {
                // Scale grows in even steps to 1+zoom: strength 50 gives zoom 0.1, so copy 1 is
                // drawn about 1.0067 times its size and copy 15 is drawn 1.1 times.
                float scale = 1 + zoom * index / (count - 1f);
                canvas.scale(scale, scale, source.getWidth() / 2f, source.getHeight() / 2f);
            }
        });
    }
}
