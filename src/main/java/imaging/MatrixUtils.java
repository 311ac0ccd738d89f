package imaging;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Sets a drawing matrix that places an image rectangle in a view rectangle.
 */
public class MatrixUtils {

    /** CENTER_CROP: scales the image to cover the view (the larger ratio) and centres it. */
    public static void applyScaleType(Matrix matrix, RectF imageRect, RectF viewRect, ScaleTypes.ScaleMode mode) {
        float scale = Math.max(viewRect.width() / imageRect.width(), viewRect.height() / imageRect.height());
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(viewRect.centerX() - imageRect.width() * scale / 2f,
                viewRect.centerY() - imageRect.height() * scale / 2f);
    }
}
