/*
 * Keeps an ordered list of stickers, each placed by its own Matrix in view coordinates, and draws
 * them over the FrameLayout's children with a border around the selected one. A down selects the
 * top-most sticker hit; on a miss it returns false, so the gesture reaches the views below. Moves
 * then erase, stretch or drag according to the eraser and stretch switches. beginStickerTouch with
 * dragCurrentSticker or transformCurrentSticker is a second route, measuring each move from a
 * saved matrix and point instead of from the previous event. Additions, removals, selection, blank
 * touches, double taps and touch-ups go to the StickerOperationListener when one is set.
 */
package com.prisario.photoeditor.view.sticker;

import filter.FilterGroup;
import render.GpuImage;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import sticker.BitmapSticker;
import sticker.Sticker;
import sticker.StickerOperationListener;
import sticker.TextSticker;

/**
 * Layer of stickers over a picture. A new sticker is centred; touching one selects it (the
 * handling sticker) and dragging moves it; a double tap is reported; touches that hit no sticker
 * fall through to the views below.
 */
public class StickerView extends FrameLayout {
    /**
     * Drawing order: later stickers are drawn on top and are found first by findSticker.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private StickerOperationListener listener;
    /**
     * The selected sticker, or null; removeSticker clears it when that sticker is removed.
     */
    private Sticker handlingSticker;
    private boolean hideCurrentTextSticker;
    /**
     * Point of the last handled event; move deltas, the erase segment and stretching are measured
     * from it.
     */
    private float lastX;
    private float lastY;
    /**
     * Snapshot from beginStickerTouch; drag and transform reset the sticker to it on every move,
     * so changes never accumulate.
     */
    private final Matrix downMatrix = new Matrix();
    private float downX;
    private float downY;
    private boolean eraser;
    private boolean stretch;
    private final Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int paintWidthProgress = 30;
    /** 0 the eraser rubs out, 1 it paints the sticker's pixels back. */
    private int eraserType;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFFFFFFFF);
        // The selection border is 2 dp wide at any screen density.
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap is reported only while a sticker is selected; onTouchEvent passes
                // every event to the detector.
                if (handlingSticker != null && listener != null) {
                    listener.onStickerDoubleTap(handlingSticker);
                }
                return true;
            }
        });
    }

    public void setOnStickerOperationListener(StickerOperationListener listener) {
        this.listener = listener;
    }

    public StickerOperationListener getOnStickerOperationListener() {
        return listener;
    }

    /** Keeps the current sticker's placement and the touch point; a drag or transform is measured from them. */
    public void beginStickerTouch() {
        if (handlingSticker != null) {
            // Only the values are copied, so later edits to the sticker's matrix do not change
            // this snapshot.
            downMatrix.set(handlingSticker.getMatrix());
        }
        // The point comes from the last handled event, so this call belongs after the down that
        // starts the gesture.
        downX = lastX;
        downY = lastY;
    }

    /** Moves the current sticker by the finger's way since beginStickerTouch. */
    public void dragCurrentSticker(MotionEvent event) {
        if (handlingSticker == null) {
            return;
        }
        // Restarting from the snapshot and adding the whole offset sets the placement rather than
        // adding to it: a down at (100, 100) and a move to (130, 90) puts the sticker 30 right and
        // 10 up of where it began.
        handlingSticker.getMatrix().set(downMatrix);
        handlingSticker.getMatrix().postTranslate(event.getX() - downX, event.getY() - downY);
        invalidate();
    }

    /** Scales and turns the current sticker about its centre as the finger moves around it. */
    public void transformCurrentSticker(MotionEvent event) {
        if (handlingSticker == null) {
            return;
        }
        // The sticker's centre in its own coordinates, mapped through the snapshot into view
        // coordinates, is the pivot for both the scale and the rotation.
        float[] center = {handlingSticker.getWidth() / 2f, handlingSticker.getHeight() / 2f};
        downMatrix.mapPoints(center);
        double oldDistance = Math.hypot(downX - center[0], downY - center[1]);
        double newDistance = Math.hypot(event.getX() - center[0], event.getY() - center[1]);
        // A touch that began exactly on the centre would divide by zero, so nothing changes then.
        if (oldDistance == 0) {
            return;
        }
        // Example: 100 pixels from the centre at the start and 150 now gives 1.5; the angle is how
        // far the line from the centre has turned between start and now.
        float scale = (float) (newDistance / oldDistance);
        float degrees = (float) Math.toDegrees(Math.atan2(event.getY() - center[1], event.getX() - center[0])
                - Math.atan2(downY - center[1], downX - center[0]));
        handlingSticker.getMatrix().set(downMatrix);
        handlingSticker.getMatrix().postScale(scale, scale, center[0], center[1]);
        handlingSticker.getMatrix().postRotate(degrees, center[0], center[1]);
        invalidate();
    }

    public void addSticker(Sticker sticker) {
        // Fits the sticker into half the view without enlarging it; Math.max(1, ...) avoids
        // dividing by zero. A 1000 x 800 view and an 800 x 400 sticker give min(1, 0.625, 1) =
        // 0.625, a 500 x 250 sticker placed at (250, 275).
        float scale = Math.min(1f, Math.min(getWidth() / 2f / Math.max(1, sticker.getWidth()), getHeight() / 2f / Math.max(1, sticker.getHeight())));
        // Before layout the view has no size, so the sticker is added unscaled.
        if (getWidth() == 0 || getHeight() == 0) {
            scale = 1f;
        }
        // setScale replaces whatever matrix the sticker had, so any earlier placement is lost.
        sticker.getMatrix().setScale(scale, scale);
        sticker.getMatrix().postTranslate((getWidth() - sticker.getWidth() * scale) / 2f, (getHeight() - sticker.getHeight() * scale) / 2f);
        stickers.add(sticker);
        handlingSticker = sticker;
        invalidate();
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
    }

    public void removeSticker(Sticker sticker) {
        // Only a sticker that is actually in the list is dropped and reported.
        if (stickers.remove(sticker)) {
            if (handlingSticker == sticker) {
                handlingSticker = null;
            }
            invalidate();
            if (listener != null) {
                listener.onStickerRemoved(sticker);
            }
        }
    }

    public List<Sticker> getStickers() {
        // The live list, not a copy: changes made through it do not invalidate or reach the
        // listener.
        return stickers;
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public int getBitmapStickerCount() {
        int count = 0;
        for (Sticker sticker : stickers) {
            if (sticker instanceof BitmapSticker) {
                count++;
            }
        }
        return count;
    }

    public Sticker getCurrentSticker() {
        return handlingSticker;
    }

    public TextSticker getCurrentTextSticker() {
        return handlingSticker instanceof TextSticker ? (TextSticker) handlingSticker : null;
    }

    /** Typed text: the selected text sticker takes it, or it is placed as a new text sticker. */
    public void placeText(String text) {
        TextSticker current = getCurrentTextSticker();
        if (current != null) {
            current.setText(text).update();
            invalidate();
        } else {
            // A new text sticker goes through addSticker, so it is centred, selected and reported
            // like any other.
            TextSticker textSticker = new TextSticker(getContext(), 0);
            textSticker.setText(text);
            textSticker.refreshStyle();
            addSticker(textSticker);
        }
    }

    public BitmapSticker getCurrentBitmapSticker() {
        return handlingSticker instanceof BitmapSticker ? (BitmapSticker) handlingSticker : null;
    }

    public void setHandlingSticker(Sticker sticker) {
        handlingSticker = sticker;
        invalidate();
    }

    /** While the text of the current text sticker is being typed, it is not drawn here. */
    public void setHideCurrentTextSticker(boolean hide) {
        hideCurrentTextSticker = hide;
        invalidate();
    }

    /** Decodes the sticker's (cropped) file again, keeping its place. */
    public void reloadSticker(Context context, BitmapSticker sticker) {
        // If the file cannot be decoded, the sticker keeps its current bitmap; its matrix is
        // untouched either way.
        Bitmap bitmap = BitmapFactory.decodeFile(sticker.getCropPath());
        if (bitmap != null) {
            sticker.setBitmap(bitmap);
            invalidate();
        }
    }

    /** Keeps the filters on the sticker and draws it again from its (cropped) file through them. */
    public void applyFilter(Context context, BitmapSticker sticker, FilterGroup filterGroup) {
        // The filters are stored before decoding, so they are kept even when the file cannot be
        // read.
        sticker.setFilterGroup(filterGroup);
        Bitmap bitmap = BitmapFactory.decodeFile(sticker.getCropPath());
        if (bitmap == null) {
            return;
        }
        GpuImage gpuImage = new GpuImage(context);
        gpuImage.setImage(bitmap);
        // The filters run on a fresh decode of the file, not on the current bitmap, so a new group
        // replaces the earlier one rather than stacking on it.
        gpuImage.setFilter(new FilterGroup(filterGroup.getFilters()));
        sticker.setBitmap(gpuImage.getFilteredBitmap());
        invalidate();
    }

    private Sticker findSticker(float x, float y) {
        // Searching from the end returns the top-most sticker where several overlap.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the gesture detector first, so double taps are seen whichever branch
        // follows.
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // In eraser mode, a down with an image sticker selected erases a dot under the
                // finger (start equals end) and keeps the selection, even outside the sticker.
                if (eraser && getCurrentBitmapSticker() != null) {
                    erase(getCurrentBitmapSticker(), event.getX(), event.getY(), event.getX(), event.getY());
                    return true;
                }
                Sticker hit = findSticker(event.getX(), event.getY());
                if (hit == null) {
                    if (listener != null) {
                        listener.onBlankTouched(event);
                    }
                    // Returning false declines the gesture, so this view gets no further events
                    // from it and the views below can take it.
                    return false;
                }
                handlingSticker = hit;
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                if (listener != null) {
                    listener.onStickerSelected(hit);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Erase, stretch and move exclude one another and are tried in that order; each
                // measures from the previous event's point.
                if (eraser && getCurrentBitmapSticker() != null) {
                    erase(getCurrentBitmapSticker(), lastX, lastY, event.getX(), event.getY());
                    lastX = event.getX();
                    lastY = event.getY();
                } else if (stretch && handlingSticker != null) {
                    stretch(handlingSticker, event);
                } else if (handlingSticker != null) {
                    handlingSticker.getMatrix().postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onStickerTouchUp(event);
                }
                return true;
            default:
                // Other actions, such as extra fingers, are consumed without effect.
                return true;
        }
    }

    /** Stickers are drawn over the children (such as the photo they are placed on). */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Stickers are drawn in list order, each through its own matrix; save and restore keep one
        // sticker's transform from reaching the next.
        for (Sticker sticker : stickers) {
            if (hideCurrentTextSticker && sticker == handlingSticker && sticker instanceof TextSticker) {
                continue;
            }
            canvas.save();
            canvas.concat(sticker.getMatrix());
            sticker.draw(canvas);
            canvas.restore();
        }
        // The border is drawn only for a selected sticker still in the list, and last, so it lies
        // on top.
        if (handlingSticker != null && stickers.contains(handlingSticker)) {
            canvas.drawRect(handlingSticker.getMappedBounds(), borderPaint);
        }
    }

    /** While on, a finger on the selected image sticker rubs its pixels out (or back, see setEraserType). */
    public void setEraser(boolean eraser) {
        this.eraser = eraser;
    }

    /** While on, dragging stretches the selected sticker along the finger's way instead of moving it. */
    public void setStretchPro(boolean stretch) {
        this.stretch = stretch;
    }

    public void setEraserType(int eraserType) {
        this.eraserType = eraserType;
    }

    /** Eraser width: 0 to 100 of the brush sizes (2 to 60 dp). */
    public void setPaintWidthProgress(int progress) {
        paintWidthProgress = progress;
    }

    public int getPaintWidthProgress() {
        return paintWidthProgress;
    }

    private void erase(BitmapSticker sticker, float fromX, float fromY, float toX, float toY) {
        Matrix inverse = new Matrix();
        // Touch points are mapped into the bitmap's own pixels; a matrix that cannot be inverted,
        // such as one with zero scale, makes the erase do nothing.
        if (!sticker.getMatrix().invert(inverse)) {
            return;
        }
        float[] points = {fromX, fromY, toX, toY};
        inverse.mapPoints(points);
        float density = getResources().getDisplayMetrics().density;
        // Progress 0 gives 2 dp and 100 gives 60 dp; the default 30 gives 19.4 dp.
        float width = (2 + paintWidthProgress * 58 / 100f) * density;
        sticker.onSelected();
        if (eraserType == 1) {
            // Restore mode copies the unedited pixels back at the same bitmap coordinates, since
            // the shader works in bitmap space and SRC replaces what is there.
            eraserPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC));
            eraserPaint.setShader(new android.graphics.BitmapShader(sticker.getEditOriginal(),
                    android.graphics.Shader.TileMode.CLAMP, android.graphics.Shader.TileMode.CLAMP));
        } else {
            // CLEAR makes the stroked pixels transparent.
            eraserPaint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR));
            eraserPaint.setShader(null);
        }
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        // The brush width is in screen pixels and is converted, so a sticker shown at half size
        // gets a stroke twice as wide in bitmap pixels.
        eraserPaint.setStrokeWidth(inverse.mapRadius(width));
        // The sticker's bitmap is changed in place, so it must be mutable; Canvas rejects an
        // immutable bitmap.
        new Canvas(sticker.getBitmap()).drawLine(points[0], points[1], points[2], points[3], eraserPaint);
        invalidate();
    }

    private void stretch(Sticker sticker, MotionEvent event) {
        RectF bounds = sticker.getMappedBounds();
        // The finger's travel since the last event is added to the sticker's on-screen size: 200
        // wide with 20 to the right gives 1.1; empty bounds keep a factor of 1.
        float sx = bounds.width() <= 0 ? 1 : (bounds.width() + (event.getX() - lastX)) / bounds.width();
        float sy = bounds.height() <= 0 ? 1 : (bounds.height() + (event.getY() - lastY)) / bounds.height();
        // A step that would shrink an axis to a tenth or less, or flip it, is skipped, but the
        // touch point still moves on.
        if (sx > 0.1f && sy > 0.1f) {
            // Scaling about the centre makes each side grow by half the travel.
            sticker.getMatrix().postScale(sx, sy, bounds.centerX(), bounds.centerY());
        }
        lastX = event.getX();
        lastY = event.getY();
        invalidate();
    }

    /** The view (its children, such as the photo under the stickers, and the stickers) drawn at scale into a width x height picture. */
    public Bitmap createBitmap(float scale, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw renders the whole view (background, children, stickers) in view coordinates, so the
        // scale maps it onto the picture: a 540-pixel view into 1080 x 1080 needs 2.
        canvas.scale(scale, scale);
        draw(canvas);
        return bitmap;
    }

    /** Flips the sticker: action 1 left to right, 2 top to bottom. */
    public void performAction(Sticker sticker, int action) {
        if (sticker == null) {
            return;
        }
        float cx = sticker.getWidth() / 2f;
        float cy = sticker.getHeight() / 2f;
        // action is a bit mask, so 3 flips both ways.
        if ((action & 1) != 0) {
            // preScale about the sticker's own centre flips it along its own axes and leaves it in
            // place, even when it is rotated.
            sticker.getMatrix().preScale(-1, 1, cx, cy);
        }
        if ((action & 2) != 0) {
            sticker.getMatrix().preScale(1, -1, cx, cy);
        }
        invalidate();
    }

    /** Scales the selected sticker to fit the view and centres it. */
    public void fitCurrentSticker() {
        Sticker sticker = handlingSticker;
        if (sticker == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Unlike addSticker, this fills the whole view and can enlarge; since setScale replaces
        // the matrix, rotation and flips are dropped.
        float scale = Math.min(getWidth() / (float) Math.max(1, sticker.getWidth()), getHeight() / (float) Math.max(1, sticker.getHeight()));
        sticker.getMatrix().setScale(scale, scale);
        sticker.getMatrix().postTranslate((getWidth() - sticker.getWidth() * scale) / 2f, (getHeight() - sticker.getHeight() * scale) / 2f);
        invalidate();
    }
}
