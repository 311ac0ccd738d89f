/*
 * Lays out photos in a grid of square cells, keeps one selected cell, and loads each photo's
 * bitmap off the UI thread through the filter chosen for it. The photos list and the child
 * ImageViews stay index-aligned: addPhoto appends to both, and replacePhoto and swaps change the
 * list at an index and then reload or exchange that cell's image. currentIndex is the selection
 * shared by replacePhoto, getCurrentPhoto, setAdjustFilter, onClick and dispatchDraw, with -1
 * meaning none. loadPhoto decodes on the IO executor and posts the result through the hosting
 * Activity, so the view's context must be an Activity.
 */
package com.prisario.photoeditor.view.template;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.entity.TemplatePhoto;

import java.util.ArrayList;
import java.util.List;

import app.concurrent.ThreadPools;
import app.res.ColorRes;
import app.util2.DensityUtils;
import filter.FilterGroup;
import filter.FilterItem;
import loader.ImageLoader;
import loader.LoadOptions;

/**
 * The poster: its photos fill square cells, two a row (a single photo fills the width). A tap
 * selects a cell (the photo the filter and replace panels work on) and a second tap on it clears
 * the selection; with swapping on, a tap on another cell swaps the two photos. Photos are loaded
 * through their adjust filters (the photo's own, else the poster's) on the IO executor.
 */
public class TemplateViewGroup extends ViewGroup implements View.OnClickListener {
    /**
     * Photo i in this list is the one shown by child view i.
     */
    private final List<TemplatePhoto> photos = new ArrayList<>();
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index of the selected cell, or -1 for none; it is set back to -1 after a swap or a second
     * tap on the same cell.
     */
    private int currentIndex = -1;
    private boolean swapEnabled;
    /**
     * Poster-wide filter, used for any photo whose own adjust filter is null.
     */
    private FilterGroup adjustFilter;

    public TemplateViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups are flagged by default as drawing nothing of their own; this view paints the
        // selection outline itself.
        setWillNotDraw(false);
        selectPaint.setStyle(Paint.Style.STROKE);
        // The outline is 2dp thick, converted to pixels for the screen density.
        selectPaint.setStrokeWidth(DensityUtils.dp2px(context, 2));
        selectPaint.setColor(ContextCompat.getColor(context, ColorRes.highlight));
    }

    /**
     * Returns the live list, not a copy; changes made through it skip the cell updates done by
     * this class.
     */
    public List<TemplatePhoto> getPhotos() {
        return photos;
    }

    public void addPhoto(TemplatePhoto photo) {
        photos.add(photo);
        ImageView cell = new ImageView(getContext());
        cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.setOnClickListener(this);
        // The new cell's child index equals the photo's list index because both are appended
        // together.
        addView(cell);
        // Loading starts after addView, so getChildAt(index) exists when the result is posted
        // back.
        loadPhoto(photos.size() - 1);
    }

    /** Puts the photo in the selected cell; nothing when no cell is selected. */
    public void replacePhoto(TemplatePhoto photo) {
        if (currentIndex < 0) {
            return;
        }
        // The cell view is kept; only its bitmap is reloaded for the new photo.
        photos.set(currentIndex, photo);
        loadPhoto(currentIndex);
    }

    public void exitReplaceMode() {
        // Clears the selection and redraws to remove the outline; the photos are unchanged.
        currentIndex = -1;
        invalidate();
    }

    public void setSwapEnabled(boolean swapEnabled) {
        this.swapEnabled = swapEnabled;
    }

    public TemplatePhoto getCurrentPhoto() {
        return currentIndex < 0 ? null : photos.get(currentIndex);
    }

    public FilterGroup getAdjustFilter() {
        return adjustFilter;
    }

    /** The filters go to the selected photo, or with none selected to the poster and every photo. */
    public void setAdjustFilter(FilterGroup filter) {
        TemplatePhoto current = getCurrentPhoto();
        if (current != null) {
            current.setAdjustFilter(filter);
            loadPhoto(currentIndex);
        } else {
            adjustFilter = filter;
            // Clearing each photo's own filter makes loadPhoto fall back to the new poster filter
            // for every photo.
            for (int i = 0; i < photos.size(); i++) {
                photos.get(i).setAdjustFilter(null);
                loadPhoto(i);
            }
        }
    }

    /**
     * The index is captured now; the UI step checks that the same photo object still sits there
     * before setting the bitmap.
     */
    private void loadPhoto(final int index) {
        final TemplatePhoto photo = photos.get(index);
        // The photo's own filter wins; e.g. with the photo's filter null and a poster filter set,
        // the poster filter is used.
        final FilterItem filter = photo.getAdjustFilter() != null ? photo.getAdjustFilter() : adjustFilter;
        // The photo count is read on the UI thread and passed to the loader along with the path.
        final int count = photos.size();
        // The cast requires an Activity context; runOnUiThread below depends on it.
        final Activity activity = (Activity) getContext();
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded;
                try {
                    loaded = ImageLoader.load(activity, count, photo.getImagePath(),
                            new LoadOptions(null, null, (FilterGroup) filter));
                } catch (Exception e) {
                    // On failure the bitmap stays null, and setting a null bitmap clears the
                    // cell's image.
                    e.printStackTrace();
                    loaded = null;
                }
                final Bitmap bitmap = loaded;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The cell may hold another photo by now.
                        if (index < photos.size() && photos.get(index) == photo) {
                            ((ImageView) getChildAt(index)).setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Position of the tapped cell among the children, which is also its photo index.
        int index = indexOfChild(v);
        // A swap needs swap mode, an existing selection and a different cell; e.g. with cell 0
        // selected, a tap on cell 2 swaps photos 0 and 2.
        if (swapEnabled && currentIndex >= 0 && index != currentIndex) {
            TemplatePhoto photo = photos.get(index);
            photos.set(index, photos.get(currentIndex));
            photos.set(currentIndex, photo);
            ImageView a = (ImageView) getChildAt(index);
            ImageView b = (ImageView) getChildAt(currentIndex);
            // The loaded drawables are exchanged directly, so no reload follows a swap.
            android.graphics.drawable.Drawable drawable = a.getDrawable();
            a.setImageDrawable(b.getDrawable());
            b.setImageDrawable(drawable);
            currentIndex = -1;
        } else {
            // A tap on the selected cell clears the selection; a tap on any other cell selects it.
            currentIndex = index == currentIndex ? -1 : index;
        }
        invalidate();
    }

    private int columns() {
        // A single photo fills the full width; any other count, zero included, uses two columns.
        return getChildCount() == 1 ? 1 : 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = width / columns();
        // Rows round up: 3 photos in 2 columns give (3 + 1) / 2 = 2 rows.
        int rows = (getChildCount() + columns() - 1) / columns();
        // Every cell is forced to an exact square of width divided by columns.
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        // Height is rows times cell size, at least one row, then resolved against the parent's
        // height constraint.
        setMeasuredDimension(width, resolveSize(Math.max(rows, 1) * cell, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Integer division: an odd width such as 1081 px in two columns gives 540 px cells,
        // leaving 1 px at the right edge.
        int cell = (r - l) / columns();
        for (int i = 0; i < getChildCount(); i++) {
            // Cell i goes to column i % columns and row i / columns; e.g. i = 3 in two columns
            // lands at column 1, row 1.
            int left = (i % columns()) * cell;
            int top = (i / columns()) * cell;
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the outline sits on top of the selected photo.
        super.dispatchDraw(canvas);
        // The bounds check skips drawing when the selection index has no matching child.
        if (currentIndex >= 0 && currentIndex < getChildCount()) {
            View cell = getChildAt(currentIndex);
            canvas.drawRect(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom(), selectPaint);
        }
    }
}
