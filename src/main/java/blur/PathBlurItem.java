/*
 * Smears the picture sideways by averaging 16 copies spread evenly along a horizontal span.
 */
package blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/** Motion blur: the picture smeared sideways, as if moved while taken. */
public class PathBlurItem extends BlurPresetItem {
    public PathBlurItem(Context context, int thumbnailRes) {
        super(context, thumbnailRes);
    }

    @Override
    public Bitmap render(Bitmap source) {
        final float length = source.getWidth() * getProgress() / 1000f;
        return average(source, 16, new Placement() {
            @Override
            public void place(Canvas canvas, int index, int count) {
                // At width 1000 and strength 50 the span is 50 px, so copy 1 moves about -21.7 px
                // and copy 15 moves +25; copy 0 stays unmoved.
                canvas.translate(length * (index / (count - 1f) - 0.5f), 0);
            }
        });
    }
}
