package blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A blur effect of the blur tool: its thumbnail, its strength (0 to 100) and the drawing that blurs
 * a picture at that strength.
 */
public abstract class BlurPresetItem {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final String thumbnail;
    private int progress;

    protected BlurPresetItem(Context context, int thumbnailRes) {
        thumbnail = "android.resource://" + context.getPackageName() + "/" + thumbnailRes;
        progress = getDefaultProgress();
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getDefaultProgress() {
        return 50;
    }

    /** The picture blurred at the current strength, the same size as the source. */
    public abstract Bitmap render(Bitmap source);

    /**
     * Draws the source count times, each moved by place(canvas, index, count), keeping the running
     * average of the copies: the n-th copy is drawn with 1/n opacity.
     */
    protected Bitmap average(Bitmap source, int count, Placement placement) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0, 0, null);
        for (int i = 1; i < count; i++) {
            paint.setAlpha(255 / (i + 1));
            canvas.save();
            placement.place(canvas, i, count);
            canvas.drawBitmap(source, 0, 0, paint);
            canvas.restore();
        }
        paint.setAlpha(255);
        return result;
    }

    /** Sets up the canvas for the copy index of count. */
    protected interface Placement {
        void place(Canvas canvas, int index, int count);
    }

    /** A soft blur: the picture shrunk by factor and drawn back at its size with filtering. */
    protected static Bitmap soften(Bitmap source, float factor) {
        int width = Math.max(1, Math.round(source.getWidth() / factor));
        int height = Math.max(1, Math.round(source.getHeight() / factor));
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
    }
}
