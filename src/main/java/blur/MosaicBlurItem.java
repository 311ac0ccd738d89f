package blur;

import android.content.Context;
import android.graphics.Bitmap;

/** Mosaic: the picture in square cells of one colour each; the strength sets the cell size. */
public class MosaicBlurItem extends BlurPresetItem {
    public MosaicBlurItem(Context context, int thumbnailRes) {
        super(context, thumbnailRes);
    }

    @Override
    public Bitmap render(Bitmap source) {
        int cell = Math.max(2, Math.round(Math.max(source.getWidth(), source.getHeight()) * (1 + getProgress()) / 2000f));
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / cell), Math.max(1, source.getHeight() / cell), true);
        return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), false);
    }
}
