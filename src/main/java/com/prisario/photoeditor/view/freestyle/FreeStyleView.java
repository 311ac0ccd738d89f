/*
 * Free-form collage canvas in which each LayoutItem places one photo, addressed by its index in
 * the shared freestylePhotos list, with its own position, scale and rotation. Touches select the
 * topmost layout, then drag it, pinch it, turn it with the zoom handle or delete it with the
 * delete handle; a plain tap brings it to the front. Edits such as adding, removing or replacing
 * photos, filters and templates mark the view dirty and call refresh. refresh reloads the images
 * on the IO pool through PhotoUpdateTask, and UiRefreshTask then pushes them into the layouts on
 * the UI thread and clears dirty. setFreestylePhotos must be called before anything that reads the
 * list, and the view must be created with a FreestyleActivity context.
 */
package com.prisario.photoeditor.view.freestyle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.freestyle.template.LayoutInfo;
import com.prisario.photoeditor.view.freestyle.template.Template;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.IdRes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import collage.FreestylePhoto;
import collage.LayoutItem;
import collage.OperateListener;
import collage.TouchAction;

import app.geometry.GeometryUtil;
import util.ListUtils;

import filter.FilterGroup;
import filter.FilterItem;

import app.concurrent.ThreadPools;

import app.util2.DensityUtils;
import util.FileUtils;

public class FreeStyleView extends View {

    /**
     * Reused on every frame to draw the selection outline, so drawing allocates no new Path.
     */
    private Path outlinePath = new Path();

    private Paint borderPaint;
    private Drawable deleteDrawable;
    private Drawable zoomDrawable;
    /**
     * Side of the square area in which each handle is drawn and hit-tested: 24 dp converted to
     * pixels.
     */
    private int handleSize;

    /**
     * Gesture state: DOWN turns into MOVE after more than 5 px of travel, and ZOOM comes from the
     * zoom handle or a second finger. ADJUST switches onDraw to mask mode, and NONE means no
     * gesture is active.
     */
    private TouchAction action;

    /**
     * List order is the drawing order: later items are drawn on top, and findLayoutAt returns the
     * last match, so the topmost item wins the hit test.
     */
    private List<LayoutItem> layouts;
    /**
     * The selected layout, or null; while it is null, border, filter and adjust changes apply to
     * every photo and update the global defaults.
     */
    private LayoutItem currentLayout;

    /**
     * Adds anti-aliasing and bitmap filtering to every draw on the canvas, so scaled and rotated
     * photos are smoothed.
     */
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private int viewWidth;
    private int viewHeight;

    /**
     * Layouts point into this list by index, so every removal must decrement the indices above the
     * removed position to keep the layouts on the right photos.
     */
    private List<FreestylePhoto> freestylePhotos;

    private Random random = new Random();

    /**
     * Set to null whenever photos are added or removed, because the layout set then no longer
     * matches the template.
     */
    private Template template;

    private OperateListener operateListener;
    private FreestyleActivity activity;

    //边框
    private int borderRatio = 20;
    /**
     * borderColor, borderEnabled and borderRatio are the defaults copied into each new LayoutItem;
     * they change only when a border edit is made with nothing selected.
     */
    private int borderColor = Color.WHITE;
    private boolean borderEnabled;
    //滤镜
    private FilterItem filter;
    /**
     * The position that came with the global filter, kept only so that getFilterSetPosition can
     * report it.
     */
    private int filterSetPosition;
    //调整
    private FilterGroup adjustFilter;
    //故障
    private FilterItem glitchFilter;
    //是否改变
    private boolean dirty;

    public FreeStyleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FreeStyleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The cast fails unless the context is a FreestyleActivity; the activity is used for the
        // loading indicator, finish, findViewById and image loading.
        activity = (FreestyleActivity) context;
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        layouts = new ArrayList<>();
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(ContextCompat.getColor(context, ColorRes.highlight));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtils.dp2px(context, 2));
        // mutate() gives these drawables their own state, so changes made here do not reach other
        // users of the same resource.
        deleteDrawable = ContextCompat.getDrawable(context, DrawableRes.deleteHandle).mutate();
        zoomDrawable = ContextCompat.getDrawable(context, DrawableRes.zoomHandle).mutate();
        handleSize = DensityUtils.dp2px(context, 24);
    }

    // Accessors for the background refresh tasks
    static FreestyleActivity getActivity(FreeStyleView view) {
        return view.activity;
    }

    static List<FreestylePhoto> getPhotos(FreeStyleView view) {
        return view.freestylePhotos;
    }

    /**
     * Used by UiRefreshTask to clear the flag once the reloaded images have been applied.
     */
    static void setDirty(FreeStyleView view, boolean dirty) {
        view.dirty = dirty;
    }

    /**
     * Always cancels a pending bring-to-front first, so a second tap within 250 ms restarts the
     * delay instead of queuing a second run.
     */
    private void scheduleBringToFront(boolean restart) {
        removeCallbacks(bringToFrontRunnable);
        if (restart) {
            postDelayed(bringToFrontRunnable, 250);
        }
    }

    /**
     * With one finger, the handles of the current selection are checked before any layout, so a
     * handle wins even when it overlaps another photo. With two fingers, an ongoing DOWN or MOVE
     * becomes a pinch, while NONE stays NONE.
     */
    private void onPointerDown(MotionEvent event) {
        if (event.getPointerCount() == 1) {
            firstPoint.x = event.getX(0);
            firstPoint.y = event.getY(0);
            if (currentLayout != null) {
                // The handle bounds come from the last onDraw, so they match the handles as drawn
                // on screen.
                Drawable drawable = findHandleAt(firstPoint.x, firstPoint.y);
                if (drawable == deleteDrawable) {
                    deleteCurrentLayout();
                    return;
                } else if (drawable == zoomDrawable) {
                    action = TouchAction.ZOOM;
                    return;
                }
            }

            // Touching empty space leaves currentLayout null, which clears the selection.
            currentLayout = findLayoutAt(firstPoint.x, firstPoint.y);
            if (currentLayout != null) {
                action = TouchAction.DOWN;
                if (operateListener != null) {
                    operateListener.onLayoutSelected(currentLayout);
                }
            } else {
                action = TouchAction.NONE;
                if (operateListener != null) {
                    operateListener.onSelectionCleared();
                }
            }
        } else if (event.getPointerCount() == 2) {
            firstPoint.x = event.getX(0);
            firstPoint.y = event.getY(0);
            secondPoint.x = event.getX(1);
            secondPoint.y = event.getY(1);

            if (action == TouchAction.DOWN || action == TouchAction.MOVE) {
                action = TouchAction.ZOOM;
            }
        }
    }

    private void onPointerMove(MotionEvent event) {
        if (event.getPointerCount() == 1) {
            if (action == TouchAction.DOWN) {
                // Touch slop of 5 px measured from the down point, because firstPoint is not
                // updated while still in DOWN: for example, down at (100,100) and a move to
                // (103,104) stays DOWN, while a move to (106,100) becomes MOVE and translates by 6
                // px at once.
                if (Math.abs(event.getX(0) - firstPoint.x) > 5 || Math.abs(event.getY(0) - firstPoint.y) > 5) {
                    action = TouchAction.MOVE;
                } else {
                    return;
                }
            }

            if (action == TouchAction.MOVE) {
                if (currentLayout != null && currentLayout.getPhotoIndex() >= 0) {
                    // The translation is the delta since the previous event, because firstPoint is
                    // reset after each move.
                    currentLayout.translate(event.getX(0) - firstPoint.x, event.getY(0) - firstPoint.y);
                }
            } else if (action == TouchAction.ZOOM) {
                if (currentLayout != null) {
                    // Handle drag: scale and rotation come from the previous and current finger
                    // positions relative to the layout center, which serves as the pivot.
                    float[] matrixValues = currentLayout.getCenter();
                    float scale = GeometryUtil.calculateScale(matrixValues[0], matrixValues[1],
                            firstPoint.x, firstPoint.y, event.getX(0), event.getY(0));
                    currentLayout.scale(scale, matrixValues[0], matrixValues[1]);

                    float rotateDegree = GeometryUtil.calculateRotation(matrixValues[0], matrixValues[1],
                            firstPoint.x, firstPoint.y, event.getX(0), event.getY(0));
                    currentLayout.rotate(rotateDegree, matrixValues[0], matrixValues[1]);
                }
            }
            firstPoint.x = event.getX(0);
            firstPoint.y = event.getY(0);
        } else if (event.getPointerCount() == 2) {
            if (action == TouchAction.ZOOM) {
                if (currentLayout != null && currentLayout.getPhotoIndex() >= 0) {
                    // Pinch: scale and rotation come from how the segment between the two fingers
                    // changed since the last event, pivoting on the midpoint of the previous
                    // finger positions.
                    float scale = GeometryUtil.calculatePinchScale(firstPoint.x, firstPoint.y, secondPoint.x, secondPoint.y,
                            event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    currentLayout.scale(scale, (firstPoint.x + secondPoint.x) / 2, (firstPoint.y + secondPoint.y) / 2);

                    float rotateDegree = GeometryUtil.calculatePinchRotation(firstPoint.x, firstPoint.y, secondPoint.x, secondPoint.y,
                            event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    currentLayout.rotate(rotateDegree, (firstPoint.x + secondPoint.x) / 2,
                            (firstPoint.y + secondPoint.y) / 2);
                }
            }

            firstPoint.x = event.getX(0);
            firstPoint.y = event.getY(0);
            secondPoint.x = event.getX(1);
            secondPoint.y = event.getY(1);
        }
    }

    /**
     * Only a tap, where the action is still DOWN, schedules bring-to-front; drags and zooms leave
     * the stacking order as it is.
     */
    private void handleTouchUp(MotionEvent event) {
        if (action == TouchAction.DOWN) {
            scheduleBringToFront(true);
        }
        action = TouchAction.NONE;
    }

    /**
     * Moves the selected layout to the end of the list, so it is drawn last and hit-tested first;
     * nothing happens while no listener is set.
     */
    private Runnable bringToFrontRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentLayout != null && operateListener != null) {
                layouts.remove(currentLayout);
                layouts.add(currentLayout);
                invalidate();
                operateListener.onLayoutMovedToFront(currentLayout);
            }
        }
    };

    /**
     * Remembers the selected photo, shuffles and re-randomizes the layouts, then shuffles the
     * photos while each layout keeps its index, so each layout now shows whichever photo landed at
     * its index. The selection then follows the remembered photo: if it moved from index 0 to 2,
     * the layout holding index 2 becomes selected. Images are reapplied without forcing.
     */
    public void shuffleLayouts() {
        FreestylePhoto currentPhoto = null;
        if (currentLayout != null && currentLayout.getPhotoIndex() >= 0) {
            currentPhoto = freestylePhotos.get(currentLayout.getPhotoIndex());
        }

        //改变布局排列
        Collections.shuffle(layouts);
        for (LayoutItem layout : layouts) {
            layout.randomize(random);
            layout.applyLayout();
        }

        //改变图片排列
        Collections.shuffle(freestylePhotos);

        if (currentPhoto != null) {
            int position = freestylePhotos.indexOf(currentPhoto);
            for (LayoutItem layout : layouts) {
                if (layout.getPhotoIndex() == position) {
                    currentLayout = layout;
                    if (operateListener != null) {
                        operateListener.onLayoutSelected(currentLayout);
                    }
                    break;
                }
            }
        }

        applyPhotosToLayouts(false);
    }

    /**
     * Inserts the new photo at the same index, so the layout keeps its geometry and only its image
     * changes after the reload.
     */
    public void replacePhoto(FreestylePhoto freestylePhoto) {
        if (currentLayout == null || currentLayout.getPhotoIndex() < 0) {
            return;
        }
        dirty = true;

        int position = currentLayout.getPhotoIndex();
        freestylePhotos.remove(position);
        freestylePhotos.add(position, freestylePhoto);
        refresh();

    }

    private void deleteCurrentLayout() {
        if (currentLayout == null || currentLayout.getPhotoIndex() < 0) {
            return;
        }
        dirty = true;

        //删除照片和布局
        int position = currentLayout.getPhotoIndex();
        if (position >= 0) {
            removePhotoAt(position);
        }
    }

    /**
     * 删除指定位置的照片
     */
    private void removePhotoAt(int position) {
        //删除照片
        dirty = true;
        template = null;
        freestylePhotos.remove(position);

        //删除布局
        LayoutItem current = null;
        for (LayoutItem layout : layouts) {
            if (layout.getPhotoIndex() == position) {
                current = layout;
            } else if (layout.getPhotoIndex() > position) {
                layout.setPhotoIndex(layout.getPhotoIndex() - 1);
            }
        }
        layouts.remove(current);
        if (currentLayout == current) {
            currentLayout = null;
            if (operateListener != null) {
                operateListener.onSelectionCleared();
            }
        }

        refresh();

        if (operateListener != null) {
            operateListener.onPhotoRemoved();
        }
    }

    /**
     * Scans every layout and keeps the last hit, which is the topmost one drawn; coordinates are
     * truncated to int.
     */
    private LayoutItem findLayoutAt(float x, float y) {
        LayoutItem current = null;
        for (LayoutItem layout : layouts) {
            if (layout.contains((int) x, (int) y)) {
                current = layout;
            }
        }
        return current;
    }

    /**
     * Zoom is tested first, so it wins where the two handles overlap. Delete counts only with more
     * than one layout, matching onDraw, which draws it only then.
     */
    private Drawable findHandleAt(float x, float y) {
        if (zoomDrawable.getBounds().contains((int) x, (int) y)) {
            return zoomDrawable;
        } else {
            if (layouts.size() > 1 && deleteDrawable.getBounds().contains((int) x, (int) y)) {
                return deleteDrawable;
            }
        }
        return null;
    }

    /**
     * Returns null when nothing is selected, the selected slot is empty or the index is out of
     * range; the filter setters treat null as "apply to all".
     */
    public FreestylePhoto getCurrentPhoto() {
        return currentLayout == null || currentLayout.getPhotoIndex() < 0
                || currentLayout.getPhotoIndex() >= freestylePhotos.size() ? null
                : freestylePhotos.get(currentLayout.getPhotoIndex());
    }

    public void addPhoto(FreestylePhoto freestylePhoto) {
        dirty = true;
        template = null;
        freestylePhotos.add(freestylePhoto);

        LayoutInfo layoutInfo = new LayoutInfo();
        layoutInfo.setType(0);
        // Centers fall on 0.2 to 0.7 in steps of 0.1 (nextInt(6) gives 0..5), size is 0.4, and
        // rotation is -5, 0 or 5 degrees.
        layoutInfo.setCenterX(random.nextInt(6) / 10f + 0.2f);
        layoutInfo.setCenterY(random.nextInt(6) / 10f + 0.2f);
        layoutInfo.setSize(0.4f);
        layoutInfo.setRotate((random.nextInt(3) - 1) * 5);

        // Uses the size from the last onSizeChanged, which is 0 before the first layout pass.
        // Appending to the list puts the new photo on top.
        LayoutItem layoutItem = new LayoutItem(activity, this, layoutInfo, viewWidth, viewHeight);
        layoutItem.setBorder(borderColor, borderEnabled);
        layoutItem.setBorderRatio(borderRatio);
        // indexOf returns the first position equal to the photo, which is the just-appended entry
        // unless an equal photo is already in the list.
        layoutItem.setPhotoIndex(freestylePhotos.indexOf(freestylePhoto));
        layouts.add(layoutItem);

        refresh();

        if (operateListener != null) {
            operateListener.onPhotoAdded();
        }
    }

    /**
     * Notifies the listener only when something was actually selected.
     */
    public void clearCurrentLayout() {
        if (currentLayout != null) {
            currentLayout = null;
            invalidate();
            if (operateListener != null) {
                operateListener.onSelectionCleared();
            }
        }
    }

    public Template getTemplate() {
        return template;
    }

    /**
     * Rebuilds every layout from the template and fills them in order, so layout i shows photo i;
     * extra layouts get no index, and extra photos are not shown. The selection moves to the new
     * layout holding the same photo index, or is cleared if none does. The images are then
     * reloaded with force set.
     */
    public void setTemplate(Template template) {
        this.template = template;
        layouts.clear();
        for (LayoutInfo layoutInfo : template.getLayoutInfo()) {
            LayoutItem layoutItem = new LayoutItem(activity, this, layoutInfo, viewWidth, viewHeight);
            layoutItem.setBorder(borderColor, borderEnabled);
            layoutItem.setBorderRatio(borderRatio);
            layouts.add(layoutItem);
        }
        if (!ListUtils.isEmpty(freestylePhotos)) {
            //默认为每种布局从左到右依次设置图片
            for (int i = 0; i < layouts.size(); i++) {
                if (i < freestylePhotos.size()) {
                    layouts.get(i).setPhotoIndex(i);
                }

            }
        }

        if (currentLayout != null) {
            int position = currentLayout.getPhotoIndex();
            LayoutItem selected = null;
            for (int i = 0; i < layouts.size(); i++) {
                if (position == layouts.get(i).getPhotoIndex()) {
                    selected = layouts.get(i);
                    break;
                }
            }
            currentLayout = selected;
            if (selected == null && operateListener != null) {
                operateListener.onSelectionCleared();
            }
        }
        refreshAsync(true);
    }

    /**
     * Matches on the underlying photo rather than on the wrapper object; if several entries match,
     * the last one found sets the position.
     */
    public void removePhoto(FreestylePhoto freestylePhoto) {
        int position = -1;
        for (FreestylePhoto item : freestylePhotos) {
            if (item.getPhoto().equals(freestylePhoto.getPhoto())) {
                position = freestylePhotos.indexOf(item);
            }
        }
        if (position >= 0) {
            removePhotoAt(position);
        }
    }

    public boolean isBorderEnabled() {
        return borderEnabled;
    }

    /**
     * With a selection, only that layout changes and the defaults stay. Without one, the defaults
     * are updated and pushed to every layout together with the current ratio.
     */
    public void setBorder(int color, boolean enable) {
        if (currentLayout == null) {
            borderColor = color;
            borderEnabled = enable;
            for (LayoutItem layout : layouts) {
                layout.setBorder(color, enable);
                layout.setBorderRatio(borderRatio);
            }
        } else {
            currentLayout.setBorder(color, enable);
        }
        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderRatio() {
        return borderRatio;
    }

    /**
     * Same scope rule as setBorder: either the selected layout alone, or the defaults plus every
     * layout.
     */
    public void setBorderRatio(int borderRatio) {
        if (currentLayout == null) {
            this.borderRatio = borderRatio;
            for (LayoutItem layout : layouts) {
                layout.setBorder(borderColor, borderEnabled);
                layout.setBorderRatio(borderRatio);
            }
        } else {
            currentLayout.setBorderRatio(borderRatio);
        }
        invalidate();
    }

    public FilterItem getFilter() {
        return filter;
    }

    public int getFilterSetPosition() {
        return filterSetPosition;
    }

    /**
     * With a selected photo, only that photo gets the filter and the stored global filter is left
     * as it was. Otherwise the filter and its position become global and are applied to every
     * photo. The loading indicator stays up until the background reload finishes.
     */
    public void applyFilter(FilterItem mFilter, int position) {
        activity.showLoading(true);
        FreestylePhoto currentPhoto = getCurrentPhoto();
        if (currentPhoto == null) {
            filter = mFilter;
            filterSetPosition = position;
            for (FreestylePhoto photo : freestylePhotos) {
                photo.applyFilter(activity, mFilter, position);
            }
        } else {
            currentPhoto.applyFilter(activity, mFilter, position);
        }
        refresh();
    }

    public FilterGroup getAdjustFilter() {
        return adjustFilter;
    }

    public FilterItem getGlitchFilter() {
        return glitchFilter;
    }

    /**
     * Follows the same selected-or-all rule as applyFilter, for the glitch filter.
     */
    public void setGlitchFilter(FilterItem filterItem) {
        activity.showLoading(true);
        FreestylePhoto currentPhoto = getCurrentPhoto();
        if (currentPhoto == null) {
            glitchFilter = filterItem;
            for (FreestylePhoto photo : freestylePhotos) {
                photo.applyGlitchFilter(activity, filterItem);
            }
        } else {
            currentPhoto.applyGlitchFilter(activity, filterItem);
        }
        refresh();
    }

    /**
     * Follows the same selected-or-all rule as applyFilter, for the adjustment group.
     */
    public void setAdjustFilter(FilterGroup adjustFilter) {
        activity.showLoading(true);
        FreestylePhoto currentPhoto = getCurrentPhoto();
        if (currentPhoto == null) {
            this.adjustFilter = adjustFilter;
            for (FreestylePhoto photo : freestylePhotos) {
                photo.applyAdjustFilter(activity, adjustFilter);
            }
        } else {
            currentPhoto.applyAdjustFilter(activity, adjustFilter);
        }
        refresh();
    }

    /**
     * Pushes each photo's current image into the layout holding its index and skips layouts whose
     * index is missing or out of range; force is passed through to setImage.
     */
    public void applyPhotosToLayouts(boolean force) {
        for (int i = 0; i < layouts.size(); i++) {
            LayoutItem layoutItem = layouts.get(i);
            if (freestylePhotos != null && layoutItem.getPhotoIndex() >= 0 &&
                    layoutItem.getPhotoIndex() < freestylePhotos.size()) {
                layoutItem.setImage(freestylePhotos.get(layoutItem.getPhotoIndex()).getImage(), force);
            }
        }
        invalidate();
    }

    public void refresh() {
        refreshAsync(false);
    }

    /**
     * With photos present, loading runs on the IO executor, and dirty stays true until
     * UiRefreshTask clears it on the UI thread. With an empty or null list, everything finishes
     * synchronously here.
     */
    public void refreshAsync(boolean isTemplate) {
        activity.showLoading(true);
        if (!ListUtils.isEmpty(freestylePhotos)) {
            ThreadPools.getIoExecutor().execute(new PhotoUpdateTask(this, isTemplate));
        } else {
            applyPhotosToLayouts(isTemplate);
            activity.showLoading(false);
            dirty = false;
        }
    }

    /**
     * The list is kept by reference, so shuffles, additions and removals here also change the
     * caller's list.
     */
    public void setFreestylePhotos(List<FreestylePhoto> freestylePhotos) {
        this.freestylePhotos = freestylePhotos;
    }

    /**
     * Lets outside code enter ADJUST mode, which changes how onDraw renders.
     */
    public void setAction(TouchAction action) {
        this.action = action;
        invalidate();
    }

    public TouchAction getAction() {
        return action;
    }

    /**
     * Only records the template: unlike setTemplate, it neither rebuilds layouts nor reloads
     * images.
     */
    public void setRestoreTemplate(Template template) {
        this.template = template;
    }

    /**
     * Drops photos whose image file or source file no longer exists; if none remain, the activity
     * is finished instead.
     */
    public void removeEmptyPhotos() {
        ArrayList<FreestylePhoto> invalidPhotos = new ArrayList<>();
        for (FreestylePhoto freestylePhoto : freestylePhotos) {
            if (!FileUtils.exists(freestylePhoto.getImagePath())
                    || !FileUtils.exists(freestylePhoto.getPhoto().getPath())) {
                invalidPhotos.add(freestylePhoto);
            }
        }

        if (invalidPhotos.size() > 0) {
            if (invalidPhotos.size() == freestylePhotos.size()) {
                activity.finish();
                return;
            }

            dirty = true;
            template = null;
            for (FreestylePhoto freestylePhoto : invalidPhotos) {
                // The position is looked up again for each photo, because earlier removals shift
                // the indices; the layout indices are shifted the same way as in removePhotoAt.
                int position = freestylePhotos.indexOf(freestylePhoto);
                freestylePhotos.remove(position);

                LayoutItem current = null;
                for (LayoutItem layout : layouts) {
                    if (layout.getPhotoIndex() == position) {
                        current = layout;
                    } else if (layout.getPhotoIndex() > position) {
                        layout.setPhotoIndex(layout.getPhotoIndex() - 1);
                    }
                }
                layouts.remove(current);
                if (currentLayout == current) {
                    currentLayout = null;
                    if (operateListener != null) {
                        operateListener.onSelectionCleared();
                    }
                }
            }
            // Reloads once and notifies once after all removals, rather than once per photo.
            refresh();
            if (operateListener != null) {
                operateListener.onPhotoRemoved();
            }
        }
    }

    public List<FreestylePhoto> getFreestylePhotos() {
        return freestylePhotos;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Also redraws the activity's done view each time the canvas redraws; this needs that view
        // to be in the activity's layout.
        activity.findViewById(IdRes.done).invalidate();
    }

    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        // Adjust mode draws the other layouts, the selected one under the mask, a full-canvas mask
        // color, and then the selected layout's over-mask part, so everything else appears dimmed.
        if (action == TouchAction.ADJUST && currentLayout != null) {
            for (LayoutItem layout : layouts) {
                if (layout != currentLayout) {
                    layout.draw(canvas, true);
                }
            }
            currentLayout.drawUnderMask(canvas);
            canvas.drawColor(ContextCompat.getColor(getContext(), ColorRes.adjustMask));

            currentLayout.drawOverMask(canvas, borderPaint);

        } else {
            for (LayoutItem layout : layouts) {
                layout.draw(canvas, true);
            }

            if (currentLayout != null) {

                //绘制边框
                float[] matrixValues = currentLayout.getCornerPoints();
                outlinePath.reset();
                outlinePath.moveTo(matrixValues[0], matrixValues[1]);
                outlinePath.lineTo(matrixValues[2], matrixValues[3]);
                outlinePath.lineTo(matrixValues[6], matrixValues[7]);
                outlinePath.lineTo(matrixValues[4], matrixValues[5]);
                outlinePath.close();
                canvas.drawPath(outlinePath, borderPaint);

                if (layouts.size() > 1) {
                    //绘制删除手柄
                    deleteDrawable.setBounds((int) (matrixValues[0] - handleSize / 2f), (int) (matrixValues[1] - handleSize / 2f),
                            (int) (matrixValues[0] + handleSize / 2f), (int) (matrixValues[1] + handleSize / 2f));
                    deleteDrawable.draw(canvas);
                }

                //绘制缩放手柄
                zoomDrawable.setBounds((int) (matrixValues[6] - handleSize / 2f), (int) (matrixValues[7] - handleSize / 2f),
                        (int) (matrixValues[6] + handleSize / 2f), (int) (matrixValues[7] + handleSize / 2f));
                zoomDrawable.draw(canvas);
            }
        }
    }

    /**
     * Stores the size for layouts created later and forwards the change to the existing ones.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        for (LayoutItem layout : layouts) {
            layout.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed and followed by a redraw. Lifting one finger of a pinch sets
        // NONE, so the remaining finger does not drag until a new down.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onPointerMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                handleTouchUp(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                action = TouchAction.NONE;
                break;
        }
        invalidate();
        return true;
    }

    public LayoutItem getCurrentLayout() {
        return currentLayout;
    }

    public void setOperateListener(OperateListener operateListener) {
        this.operateListener = operateListener;
    }

    public boolean isDirty() {
        return dirty;
    }

    /** While the canvas reloads its photos, the picker may not change them. */
    public boolean isLocked() {
        return dirty;
    }

    /**
     * These points hold the last seen pointer positions; they are refreshed after every move, so
     * all gesture deltas are incremental.
     */
    protected PointF firstPoint = new PointF();
    protected PointF secondPoint = new PointF();

}
