package sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lfj.crop.CropConfig;
import filter.FilterGroup;

/**
 * An image sticker: a bitmap from a file (a shop sticker, a photo, a cut-out), possibly cropped.
 */
public class BitmapSticker extends Sticker {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private final String path;
    private final int type;
    private String cropPath;
    private CropConfig cropConfig;
    private FilterGroup filterGroup;
    /** The pixels from before the eraser changed them, kept until the edit is applied or cancelled. */
    private Bitmap editOriginal;
    /** The turn (degrees) set from the angle ruler, about the sticker's centre. */
    private float cursorValue;

    public BitmapSticker(Context context, Bitmap bitmap, String path, int type) {
        this.bitmap = bitmap;
        this.path = path;
        this.type = type;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    /** The file the sticker is drawn from: the cropped copy when there is one. */
    public String getCropPath() {
        return cropPath == null ? path : cropPath;
    }

    public void setCropPath(String cropPath) {
        this.cropPath = cropPath;
    }

    public CropConfig getCropConfig() {
        return cropConfig;
    }

    public void setCropConfig(CropConfig cropConfig) {
        this.cropConfig = cropConfig;
    }

    /** The adjust filters the sticker is drawn with (null: none). */
    public FilterGroup getFilterGroup() {
        return filterGroup;
    }

    public void setFilterGroup(FilterGroup filterGroup) {
        this.filterGroup = filterGroup;
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    /** The sticker was picked for editing: its pixels become its own, so the eraser can change them. */
    public void onSelected() {
        if (editOriginal == null) {
            editOriginal = bitmap;
        }
        if (!bitmap.isMutable() || bitmap == editOriginal) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    /** The pixels the restore brush paints back. */
    public Bitmap getEditOriginal() {
        return editOriginal == null ? bitmap : editOriginal;
    }

    /** Keeps the erased pixels. */
    public void applyEdit() {
        editOriginal = null;
    }

    /** Puts the pixels back as they were before the eraser. */
    public void cancelEdit() {
        if (editOriginal != null) {
            bitmap = editOriginal;
            editOriginal = null;
        }
    }

    public void flip() {
        flipHorizontal();
    }

    /** A quarter turn clockwise about the centre. */
    public void rotate() {
        getMatrix().preRotate(90, getWidth() / 2f, getHeight() / 2f);
    }

    /** Turns the sticker about its centre to the ruler's angle. */
    public void setCursorValue(float value) {
        getMatrix().preRotate(value - cursorValue, getWidth() / 2f, getHeight() / 2f);
        cursorValue = value;
    }

    public void flipHorizontal() {
        getMatrix().preScale(-1, 1, getWidth() / 2f, getHeight() / 2f);
    }

    public void flipVertical() {
        getMatrix().preScale(1, -1, getWidth() / 2f, getHeight() / 2f);
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }
}
