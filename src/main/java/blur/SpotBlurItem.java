package blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/** Bokeh blur: every point spread over a disc, so bright spots become round blobs. */
public class SpotBlurItem extends BlurPresetItem {
    public SpotBlurItem(Context context, int thumbnailRes) {
        super(context, thumbnailRes);
    }

    @Override
    public Bitmap render(Bitmap source) {
        final float radius = Math.max(source.getWidth(), source.getHeight()) * getProgress() / 2000f;
        return average(source, 16, new Placement() {
            @Override
            public void place(Canvas canvas, int index, int count) {
                // Two rings of copies: the inner at half the radius, the outer at the radius.
                double angle = 2 * Math.PI * index / 8;
                float ring = index < 8 ? radius / 2 : radius;
                canvas.translate((float) (ring * Math.cos(angle)), (float) (ring * Math.sin(angle)));
            }
        });
    }
}
