package com.prisario.photoeditor.view.editor.fit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The fit editor's picture: the photo with a border. Border type 1 is a colour border: the photo
 * is drawn inside a band of the border colour whose width follows the width progress (0 to 100
 * of a tenth of the shorter side); color 0 is no border. Type 2 shows the framed photo set by the
 * frame panel as it is. The colour's source is kept with it: a picker colour or a recent one.
 */
public class FitView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private int borderType = 1;
    private int borderColor;
    private boolean pickerBorderColor;
    private boolean paletteBorderColor;
    private int borderWidthProgress = 50;

    public FitView(Context context) {
        this(context, null);
    }

    public FitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The picture shown; refresh redraws at once. */
    public void setBitmap(Bitmap bitmap, boolean refresh) {
        this.bitmap = bitmap;
        if (refresh) {
            invalidate();
        }
    }

    public int getBorderType() {
        return borderType;
    }

    public void setBorderType(int borderType) {
        this.borderType = borderType;
        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public boolean isPickerBorderColor() {
        return pickerBorderColor;
    }

    public void setPickerBorderColor(boolean pickerBorderColor) {
        this.pickerBorderColor = pickerBorderColor;
    }

    public boolean isPaletteBorderColor() {
        return paletteBorderColor;
    }

    public void setPaletteBorderColor(boolean paletteBorderColor) {
        this.paletteBorderColor = paletteBorderColor;
    }

    public int getBorderWidthProgress() {
        return borderWidthProgress;
    }

    public void setBorderWidthProgress(int borderWidthProgress) {
        this.borderWidthProgress = borderWidthProgress;
        invalidate();
    }

    /** The picture with its border at the photo's size. */
    public Bitmap createBitmap() {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        drawPicture(new Canvas(result), bitmap.getWidth(), bitmap.getHeight());
        return result;
    }

    private void drawPicture(Canvas canvas, float width, float height) {
        RectF photo = new RectF(0, 0, width, height);
        if (borderType == 1 && borderColor != 0) {
            canvas.drawColor(borderColor);
            float border = Math.min(width, height) / 10f * borderWidthProgress / 100f;
            photo.inset(border, border);
        }
        canvas.drawBitmap(bitmap, null, photo, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        canvas.save();
        canvas.translate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
        canvas.clipRect(0, 0, bitmap.getWidth() * scale, bitmap.getHeight() * scale);
        drawPicture(canvas, bitmap.getWidth() * scale, bitmap.getHeight() * scale);
        canvas.restore();
    }
}
