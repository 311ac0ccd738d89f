package com.prisario.photoeditor.view.stitch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the photos of the stitch editor one below the other, each scaled to the view width, with
 * a border of borderRatio (0-100, 100 = a twentieth of the width) around and between them. A tap
 * selects a photo.
 */
public class StitchView extends View {
    private final List<Bitmap> photos = new ArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private int borderColor = Color.WHITE;
    private int borderRatio;
    private int currentIndex = -1;

    public StitchView(Context context) {
        super(context);
    }

    public StitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPhotos(List<Bitmap> bitmaps) {
        photos.clear();
        photos.addAll(bitmaps);
        currentIndex = -1;
        requestLayout();
        invalidate();
    }

    public List<Bitmap> getPhotos() {
        return photos;
    }

    public Bitmap getCurrentPhoto() {
        return currentIndex >= 0 && currentIndex < photos.size() ? photos.get(currentIndex) : null;
    }

    public void deletePhoto(Bitmap photo) {
        if (photos.remove(photo)) {
            currentIndex = -1;
            requestLayout();
            invalidate();
        }
    }

    public void swapPhoto(int from, int to) {
        Collections.swap(photos, from, to);
        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public int getBorderRatio() {
        return borderRatio;
    }

    public void setBorderRatio(int borderRatio) {
        this.borderRatio = borderRatio;
        requestLayout();
        invalidate();
    }

    private int borderWidth(int width) {
        return (int) (width / 20.0f * borderRatio / 100.0f);
    }

    /** Height of the stitched image drawn at the given width. */
    public int getStitchHeight(int width) {
        int border = borderWidth(width);
        int inner = width - 2 * border;
        int height = border;
        for (Bitmap bitmap : photos) {
            height += Math.round(bitmap.getHeight() * (inner / (float) bitmap.getWidth())) + border;
        }
        return height;
    }

    private void drawStitch(Canvas canvas, int width) {
        int border = borderWidth(width);
        int inner = width - 2 * border;
        canvas.drawColor(borderColor);
        int top = border;
        for (Bitmap bitmap : photos) {
            int h = Math.round(bitmap.getHeight() * (inner / (float) bitmap.getWidth()));
            canvas.drawBitmap(bitmap, null, new Rect(border, top, border + inner, top + h), paint);
            top += h + border;
        }
    }

    /** The stitched image at the given width, for saving. */
    public Bitmap createOutputBitmap(int width) {
        if (photos.isEmpty() || width <= 0) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(width, getStitchHeight(width), Bitmap.Config.ARGB_8888);
        drawStitch(new Canvas(output), width);
        return output;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, photos.isEmpty() ? 0 : getStitchHeight(width));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!photos.isEmpty()) {
            drawStitch(canvas, getWidth());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int width = getWidth();
            int border = borderWidth(width);
            int inner = width - 2 * border;
            int top = border;
            currentIndex = -1;
            for (int i = 0; i < photos.size(); i++) {
                Bitmap bitmap = photos.get(i);
                top += Math.round(bitmap.getHeight() * (inner / (float) bitmap.getWidth())) + border;
                if (event.getY() < top) {
                    currentIndex = i;
                    break;
                }
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
