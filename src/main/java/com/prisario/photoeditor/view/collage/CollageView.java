/*
 * Lays the template's fractional cells over the view's size, deals the photo list into them in
 * order, and draws each photo clipped to its cell. Photos are decoded and filtered on the IO
 * executor. A counter of pending batches reports the view as busy until each batch posts back to
 * the UI thread. Touch handling turns a short press into a tap that selects, deselects or swaps
 * cells, and a longer drag into moving the selected cell's photo. Setting the template, size,
 * space or photo list rebuilds the cells and drops the selection; setSpace restores it by index.
 */
package com.prisario.photoeditor.view.collage;

import filter.FilterGroup;
import render.GpuImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.view.collage.template.Template;

import java.util.ArrayList;
import java.util.List;

import app.concurrent.ThreadPools;
import collage.CollageAction;
import collage.CollageItem;
import collage.CollageOperateListener;

/**
 * The collage: the cells of the template, each showing one photo centre-cropped. A tap selects a
 * cell (or the background when no cell is hit); dragging moves the photo in the selected cell;
 * after exchangePhoto the next tapped cell swaps photos with the selected one.
 */
public class CollageView extends View {
    /**
     * The photo order that cells draw from; swaps and replacements edit it alongside the cells.
     */
    private final List<CollagePhoto> collagePhotos = new ArrayList<>();
    /**
     * Rebuilt by layoutItems, with positions matching the template's cell order.
     */
    private final List<CollageItem> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CollageOperateListener operateListener;
    private Template template;
    /**
     * The selected cell, or null. It must be one of items, so anything that rebuilds items resets
     * it.
     */
    private CollageItem currentLayout;
    /**
     * SWAP2 makes the next tap on another cell swap photos; any other value means a tap selects.
     */
    private CollageAction action = CollageAction.NONE;
    private boolean output;
    private boolean swapEnabled;
    private boolean moveEnabled = true;
    private boolean adjustEnabled;
    /**
     * Number of decode batches started but not yet posted back; it is only changed on the UI
     * thread.
     */
    private int loading;
    /**
     * Each cell is inset by this gap on every side, so two neighbouring cells end up twice this
     * far apart.
     */
    private float spaceDp = 2;
    private float cornerDp;
    /**
     * The last touch point; during a drag it advances on each applied move, so each move is
     * measured from the previous one.
     */
    private float lastX;
    private float lastY;
    /**
     * Set once a gesture passes the slop threshold and kept until the next press, so that gesture
     * can no longer end as a tap.
     */
    private boolean moved;
    /**
     * Collage-wide filters, used when decoding any photo that has no filters of its own.
     */
    private FilterGroup adjustFilter;

    public CollageView(Context context) {
        this(context, null);
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setColor(0xFF1E88E5);
        selectPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setOperateListener(CollageOperateListener operateListener) {
        this.operateListener = operateListener;
    }

    public List<CollagePhoto> getCollagePhotos() {
        return collagePhotos;
    }

    public void setCollagePhotos(List<CollagePhoto> photos) {
        collagePhotos.clear();
        collagePhotos.addAll(photos);
        loadBitmaps();
        layoutItems();
    }

    public Template getTemplate() {
        return template;
    }

    public void setTemplate(Template template) {
        this.template = template;
        layoutItems();
    }

    /** Cells from the template, sized to the view; photos are dealt to cells in order. */
    private void layoutItems() {
        // The old items are discarded, so the selection is cleared rather than left pointing at a
        // stale cell.
        currentLayout = null;
        items.clear();
        if (template == null) {
            invalidate();
            return;
        }
        List<RectF> cells = template.getCells();
        // Cells are scaled by the current width and height, then shrunk by the gap. A half-width
        // cell (0,0,0.5,1) on a 1000x800 view with 2 dp at density 2 becomes (4,4,496,796). Before
        // layout the size is 0, so the bounds mean nothing until onSizeChanged runs.
        float space = spaceDp * getResources().getDisplayMetrics().density;
        for (int i = 0; i < cells.size(); i++) {
            RectF cell = cells.get(i);
            CollageItem item = new CollageItem(i);
            item.getBounds().set(cell.left * getWidth() + space, cell.top * getHeight() + space,
                    cell.right * getWidth() - space, cell.bottom * getHeight() - space);
            if (!collagePhotos.isEmpty()) {
                // Photos repeat when cells outnumber them: with 3 photos and 4 cells, cell 3 shows
                // photo 0.
                item.setPhoto(collagePhotos.get(i % collagePhotos.size()));
            }
            items.add(item);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutItems();
    }

    private void loadBitmaps() {
        // A snapshot, so the background loop does not iterate the list while the UI thread edits
        // it.
        final List<CollagePhoto> photos = new ArrayList<>(collagePhotos);
        loading++;
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (CollagePhoto photo : photos) {
                    // Only photos without a bitmap are decoded, so photos that are already loaded
                    // are left as they are.
                    if (photo.getBitmap() == null) {
                        // A photo's own filters win over the collage-wide ones.
                        photo.setBitmap(filtered(decode(photo.getRealPath(), 1080), photo.getAdjustFilter() != null ? photo.getAdjustFilter() : adjustFilter));
                    }
                }
                // The counter is decremented on the UI thread, matching the increment, and the
                // redraw shows the new bitmaps.
                post(new Runnable() {
                    @Override
                    public void run() {
                        loading--;
                        invalidate();
                    }
                });
            }
        });
    }

    private static Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions.
        options.inJustDecodeBounds = true;
        decodeStream(path, options);
        int sample = 1;
        // Doubles the sample while one more halving still leaves the longer side at least maxSide.
        // For 4000x3000 with 1080 the sample becomes 2 and the bitmap 2000x1500, because 4000/4 =
        // 1000 is below 1080.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        // Fresh options, so the second pass decodes pixels instead of bounds only.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return decodeStream(path, options);
    }

    /** The picture through the adjust filters (as it is when there are none or it failed to decode). */
    private Bitmap filtered(Bitmap bitmap, FilterGroup filterGroup) {
        if (bitmap == null || filterGroup == null) {
            return bitmap;
        }
        GpuImage gpuImage = new GpuImage(getContext());
        gpuImage.setImage(bitmap);
        // A new group is built from the stored group's filter list for this render.
        gpuImage.setFilter(new FilterGroup(filterGroup.getFilters()));
        return gpuImage.getFilteredBitmap();
    }

    public FilterGroup getAdjustFilter() {
        return adjustFilter;
    }

    /** The filters go to the selected photo, or with none selected to the collage and every photo. */
    public void setAdjustFilter(FilterGroup filterGroup) {
        CollagePhoto current = getCurrentPhoto();
        if (current != null) {
            current.setAdjustFilter(filterGroup);
        } else {
            // Each photo's own filters are cleared, so the collage-wide group is what later
            // decodes use for every photo.
            adjustFilter = filterGroup;
            for (CollagePhoto photo : collagePhotos) {
                photo.setAdjustFilter(null);
            }
        }
        refresh();
    }

    /** Gap between cells (and around them), in dp. */
    public void setSpace(float spaceDp) {
        this.spaceDp = spaceDp;
        CollageItem selected = currentLayout;
        // The index survives layoutItems, which replaces every item, so the same cell position is
        // reselected afterwards.
        int index = selected == null ? -1 : items.indexOf(selected);
        layoutItems();
        if (index >= 0 && index < items.size()) {
            currentLayout = items.get(index);
        }
    }

    public float getSpace() {
        return spaceDp;
    }

    /** Corner radius of the cells, in dp. */
    public void setCornerRadius(float cornerDp) {
        this.cornerDp = cornerDp;
        invalidate();
    }

    public float getCornerRadius() {
        return cornerDp;
    }

    /** True while photos are still being decoded. */
    public boolean isBusy() {
        return loading > 0;
    }

    /** Decodes photos whose source changed (crop, edit) and redraws. */
    public void refresh() {
        loadBitmaps();
        invalidate();
    }

    public void release() {
        for (CollagePhoto photo : collagePhotos) {
            // Drops the decoded bitmaps; a later loadBitmaps decodes them again, since it fills
            // only null bitmaps.
            photo.setBitmap(null);
        }
    }

    /** While drawn for saving, the selection frame is left out. */
    public void setOutput(boolean output) {
        this.output = output;
        invalidate();
    }

    public CollageItem getCurrentLayout() {
        return currentLayout;
    }

    public CollagePhoto getCurrentPhoto() {
        return currentLayout == null ? null : currentLayout.getPhoto();
    }

    public CollageAction getAction() {
        return action;
    }

    public void setSwapEnabled(boolean swapEnabled) {
        this.swapEnabled = swapEnabled;
    }

    public void setMoveEnabled(boolean moveEnabled) {
        this.moveEnabled = moveEnabled;
    }

    public void setAdjustEnabled(boolean adjustEnabled) {
        this.adjustEnabled = adjustEnabled;
    }

    public void clearAdjustState() {
        action = CollageAction.NONE;
    }

    public void clearSelection() {
        CollageItem old = currentLayout;
        currentLayout = null;
        action = CollageAction.NONE;
        invalidate();
        // The listener hears about the deselection only when something was actually selected.
        if (old != null && operateListener != null) {
            operateListener.onItemDeselected(old);
        }
    }

    /**
     * Unlike clearSelection, this leaves the action as it is and tells no listener.
     */
    public void clearCurrentLayout() {
        currentLayout = null;
        invalidate();
    }

    /** The next tapped cell swaps photos with the selected one. */
    public void exchangePhoto() {
        // Without a selection there is nothing to swap from, so the action stays unchanged.
        if (currentLayout != null) {
            action = CollageAction.SWAP2;
        }
    }

    public void cancelSwap() {
        action = CollageAction.NONE;
        if (operateListener != null) {
            operateListener.onOperationCancelled();
        }
    }

    public void addPhoto(CollagePhoto photo) {
        collagePhotos.add(photo);
        loadBitmaps();
        if (operateListener != null) {
            // With a listener set, the cells are not rebuilt here; the listener is told instead.
            operateListener.onTemplateRefresh();
        } else {
            layoutItems();
        }
    }

    public void replacePhoto(CollagePhoto photo) {
        setPhotoToCurrentLayout(photo);
    }

    /** The selected cell shows the new photo, which takes the old one's place in the list. */
    public void setPhotoToCurrentLayout(CollagePhoto photo) {
        if (currentLayout == null) {
            return;
        }
        // The new photo takes the old photo's slot in the list, or is appended when the old one is
        // not in the list, for example when the cell was empty.
        int index = collagePhotos.indexOf(currentLayout.getPhoto());
        if (index >= 0) {
            collagePhotos.set(index, photo);
        } else {
            collagePhotos.add(photo);
        }
        currentLayout.setPhoto(photo);
        loadBitmaps();
        invalidate();
    }

    public void removeCurrentPhoto() {
        // At least one photo always remains; with a single photo the call does nothing.
        if (currentLayout != null && collagePhotos.size() > 1) {
            collagePhotos.remove(currentLayout.getPhoto());
            currentLayout = null;
            if (operateListener != null) {
                // The selection was cleared just above because the set of cells is about to
                // change.
                operateListener.onTemplateReset();
            } else {
                layoutItems();
            }
        }
    }

    private CollageItem findItem(float x, float y) {
        // The first cell in template order that contains the point wins; a point in the gaps
        // between cells hits none.
        for (CollageItem item : items) {
            if (item.getBounds().contains(x, y)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every gesture starts as a potential tap.
                lastX = event.getX();
                lastY = event.getY();
                moved = false;
                if (operateListener != null) {
                    operateListener.onLayoutTouched();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                // Movement under a combined 10 px (x plus y) from the press counts as jitter; once
                // that is exceeded, every later move applies.
                if (moved || Math.abs(dx) + Math.abs(dy) > 10) {
                    moved = true;
                    // Only the selected cell's photo moves, and only while the previous touch
                    // point lies inside that cell. A drag that starts outside the cell, or leaves
                    // it, moves nothing further.
                    if (moveEnabled && currentLayout != null && currentLayout.getBounds().contains(lastX, lastY)) {
                        currentLayout.moveBy(dx, dy);
                        invalidate();
                    }
                    // Advanced whether or not the photo moved, so the next delta is measured from
                    // here.
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // The tap target is the cell under the lift point; null means the background.
                    onTap(findItem(event.getX(), event.getY()));
                }
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void onTap(CollageItem item) {
        // A pending swap takes the tap only when it lands on a different cell. A tap on the
        // background or on the same cell falls through, and the clearSelection calls below reset
        // the action.
        if (action == CollageAction.SWAP2 && currentLayout != null && item != null && item != currentLayout) {
            CollagePhoto first = currentLayout.getPhoto();
            CollagePhoto second = item.getPhoto();
            int a = collagePhotos.indexOf(first);
            int b = collagePhotos.indexOf(second);
            if (a >= 0 && b >= 0) {
                collagePhotos.set(a, second);
                collagePhotos.set(b, first);
            }
            // The selection stays on the first cell, which now shows the second photo.
            currentLayout.setPhoto(second);
            item.setPhoto(first);
            action = CollageAction.NONE;
            invalidate();
            return;
        }
        if (item == null) {
            clearSelection();
            if (operateListener != null) {
                // A background tap is reported as the selection of a placeholder item with index
                // -1.
                operateListener.onItemSelected(new CollageItem(-1));
            }
            return;
        }
        // Tapping the selected cell again toggles it off.
        if (item == currentLayout) {
            clearSelection();
            return;
        }
        currentLayout = item;
        invalidate();
        if (operateListener != null) {
            operateListener.onItemSelected(item);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (CollageItem item : items) {
            CollagePhoto photo = item.getPhoto();
            Bitmap bitmap = photo == null ? null : photo.getBitmap();
            // Cells whose photo is absent or still decoding are left empty.
            if (bitmap == null) {
                continue;
            }
            // Each cell's clip is saved and restored, so it does not narrow the next cell's
            // drawing.
            canvas.save();
            if (cornerDp > 0) {
                // The radius is converted from dp on each draw, and a new clip path is built for
                // each cell.
                float r = cornerDp * getResources().getDisplayMetrics().density;
                android.graphics.Path clip = new android.graphics.Path();
                clip.addRoundRect(item.getBounds(), r, r, android.graphics.Path.Direction.CW);
                canvas.clipPath(clip);
            } else {
                canvas.clipRect(item.getBounds());
            }
            paint.setColorFilter(item.getColorFilter());
            // The item supplies the matrix for this bitmap's size.
            canvas.drawBitmap(bitmap, item.getMatrix(bitmap), paint);
            canvas.restore();
        }
        // Drawn after every cell, so the frame lies on top of neighbouring photos.
        if (!output && currentLayout != null) {
            canvas.drawRect(currentLayout.getBounds(), selectPaint);
        }
    }

    /** Decodes from a stream of the file; null when it cannot be read. */
    private static Bitmap decodeStream(String path, BitmapFactory.Options options) {
        try (java.io.InputStream in = new java.io.FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
