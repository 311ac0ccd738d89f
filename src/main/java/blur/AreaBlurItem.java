package blur;

import android.content.Context;
import android.graphics.Bitmap;

/** An even (lens-like) blur of the whole picture. */
public class AreaBlurItem extends BlurPresetItem {
    public AreaBlurItem(Context context, int thumbnailRes) {
        super(context, thumbnailRes);
    }

    @Override
    public Bitmap render(Bitmap source) {
        return soften(source, 1 + getProgress() / 5f);
    }
}
