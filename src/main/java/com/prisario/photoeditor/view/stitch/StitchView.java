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

import com.prisario.photoeditor.entity.StitchPhoto;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import app.concurrent.ThreadPools;
import filter.FilterGroup;
import filter.FilterItem;
import render.GpuImage;

/**
 * Shows the photos of the stitch editor one below the other, each scaled to the view width, with
 * a border of borderRatio (0-100, 100 = a twentieth of the width) around and between them. A tap
 * selects a photo. Adjust filters go to the selected photo, or with none selected to every photo;
 * a photo is then drawn from its decoded bitmap through them.
 */
public class StitchView extends View {
    private final List<StitchPhoto> photos = new ArrayList<>();
    /** Each photo's bitmap as decoded, before any filter. */
    private final Map<StitchPhoto, Bitmap> originals = new IdentityHashMap<>();
    private FilterGroup adjustFilter;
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

    /** The photos with their decoded bitmaps. */
    public void setPhotos(List<StitchPhoto> stitchPhotos) {
        photos.clear();
        photos.addAll(stitchPhotos);
        originals.clear();
        for (StitchPhoto photo : stitchPhotos) {
            originals.put(photo, photo.getBitmap());
        }
        currentIndex = -1;
        requestLayout();
        invalidate();
    }

    /** One more photo at the end, with its decoded bitmap. */
    public void addPhoto(StitchPhoto photo) {
        photos.add(photo);
        originals.put(photo, photo.getBitmap());
        if (adjustFilter != null) {
            applyFilter(photo);
        }
        requestLayout();
        invalidate();
    }

    public List<StitchPhoto> getPhotos() {
        return photos;
    }

    public StitchPhoto getCurrentPhoto() {
        return currentIndex >= 0 && currentIndex < photos.size() ? photos.get(currentIndex) : null;
    }

    public FilterGroup getAdjustFilter() {
        return adjustFilter;
    }

    /** The filters go to the selected photo, or with none selected to the stitch and every photo. */
    public void setAdjustFilter(FilterGroup filterGroup) {
        StitchPhoto current = getCurrentPhoto();
        if (current != null) {
            current.setAdjustFilter(getContext(), filterGroup);
            applyFilter(current);
        } else {
            adjustFilter = filterGroup;
            for (StitchPhoto photo : photos) {
                photo.setAdjustFilter(getContext(), null);
                applyFilter(photo);
            }
        }
    }

    /** Draws the photo again from its decoded bitmap through its own filters, or the stitch's. */
    private void applyFilter(final StitchPhoto photo) {
        final Bitmap original = originals.get(photo);
        final FilterItem filter = photo.getAdjustFilter() != null ? photo.getAdjustFilter() : adjustFilter;
        if (original == null) {
            return;
        }
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = original;
                if (filter != null) {
                    GpuImage gpuImage = new GpuImage(getContext());
                    gpuImage.setImage(original);
                    gpuImage.setFilter(new FilterGroup(((FilterGroup) filter).getFilters()));
                    bitmap = gpuImage.getFilteredBitmap();
                }
                final Bitmap result = bitmap;
                post(new Runnable() {
                    @Override
                    public void run() {
                        photo.setBitmap(result);
                        invalidate();
                    }
                });
            }
        });
    }

    public void deletePhoto(StitchPhoto photo) {
        if (photos.remove(photo)) {
            originals.remove(photo);
            currentIndex = -1;
            requestLayout();
            invalidate();
        }
    }

    /** Draws the photos again after their list (shared with the photo panel) was reordered. */
    public void swapPhoto() {
        currentIndex = -1;
        requestLayout();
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
        for (StitchPhoto photo : photos) {
            Bitmap bitmap = photo.getBitmap();
            height += Math.round(bitmap.getHeight() * (inner / (float) bitmap.getWidth())) + border;
        }
        return height;
    }

    private void drawStitch(Canvas canvas, int width) {
        int border = borderWidth(width);
        int inner = width - 2 * border;
        canvas.drawColor(borderColor);
        int top = border;
        for (StitchPhoto photo : photos) {
            Bitmap bitmap = photo.getBitmap();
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
                Bitmap bitmap = photos.get(i).getBitmap();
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
