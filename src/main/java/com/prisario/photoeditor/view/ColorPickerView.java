/*
 * Samples colours from a bitmap stretched over the view. startPicking arms the view and puts the
 * marker at the centre. Each touch event while armed maps the finger to a bitmap pixel and passes
 * its colour to both listener callbacks. The up event disarms the view and calls hideColorPicker.
 * onDraw shows a loupe circle of the sampled colour above the finger. Touches are not consumed
 * unless startPicking has run.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Eyedropper over a snapshot of the picture: while picking, touching reports the colour under the
 * finger; lifting the finger ends picking and asks the listener to hide the picker.
 */
public class ColorPickerView extends View {

    public interface ColorPickerListener {
        void hideColorPicker();

        /** The colour under the finger (the screens name it onPanelValueChanged or onOpacityChanged). */
        default void onPanelValueChanged(int color) {
        }

        default void onOpacityChanged(int color) {
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorPickerListener listener;
    private Bitmap currentBitmap;
    private boolean picking;
    /**
     * -1 means there has been no touch yet; startPicking moves the point to the view centre before
     * anything is drawn.
     */
    private float touchX = -1;
    private float touchY = -1;

    public ColorPickerView(Context context) {
        super(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorPickerChangeListener(ColorPickerListener listener) {
        this.listener = listener;
    }

    public void setCurrentBitmap(Bitmap bitmap) {
        this.currentBitmap = bitmap;
        invalidate();
    }

    public void startPicking() {
        picking = true;
        touchX = getWidth() / 2f;
        touchY = getHeight() / 2f;
        invalidate();
    }

    private int colorAt(float x, float y) {
        // Returns 0 when there is no bitmap or the view has no size yet, which also keeps the
        // scaling below from dividing by zero.
        if (currentBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return 0;
        }
        // View coordinates are scaled to bitmap pixels and clamped to the last column and row. A
        // touch at x 540 in a 1080-wide view over a 2000-wide bitmap reads column 1000, and a
        // touch past the right edge reads column 1999.
        int bx = (int) Math.max(0, Math.min(currentBitmap.getWidth() - 1, x * currentBitmap.getWidth() / getWidth()));
        int by = (int) Math.max(0, Math.min(currentBitmap.getHeight() - 1, y * currentBitmap.getHeight() / getHeight()));
        return currentBitmap.getPixel(bx, by);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!picking) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        if (listener != null) {
            int color = colorAt(touchX, touchY);
            // Both callbacks get the same colour, so a screen can implement whichever one it
            // listens on.
            listener.onPanelValueChanged(color);
            listener.onOpacityChanged(color);
        }
        // The up event is still sampled above, so the colour where the finger lifts is the last
        // one reported before hideColorPicker.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            picking = false;
            if (listener != null) {
                listener.hideColorPicker();
            }
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (picking && currentBitmap != null) {
            // The loupe radius is 24 dp, and the loupe is centred two radii above the finger so
            // the finger does not cover it.
            float r = 24 * getResources().getDisplayMetrics().density;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colorAt(touchX, touchY));
            canvas.drawCircle(touchX, touchY - r * 2, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(touchX, touchY - r * 2, r, paint);
        }
    }
}
