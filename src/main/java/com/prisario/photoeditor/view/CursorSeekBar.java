/*
 * A horizontal ruler whose ticks slide under a fixed centre line. Progress is the scale value at
 * that line, clamped to plus or minus max. Dragging converts the finger's pixel movement into
 * units of one tick spacing and reports each change with fromUser true, between start and stop
 * tracking calls. setProgress changes the value from code and can report it with fromUser false.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Angle ruler: a centred cursor over a scale from -max to max (45 by default); dragging moves the
 * scale and reports the value under the cursor.
 */
public class CursorSeekBar extends View {

    public interface OnProgressChangeListener {
        void onProgressChanged(CursorSeekBar seekBar, float progress, boolean fromUser);

        void onStartTrackingTouch(CursorSeekBar seekBar);

        void onStopTrackingTouch(CursorSeekBar seekBar);
    }

    /** Same callbacks under the name the editor panels use. */
    public interface Listener extends OnProgressChangeListener {
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnProgressChangeListener listener;
    private float max = 45f;
    private float progress;
    private float lastX;

    public CursorSeekBar(Context context) {
        super(context);
    }

    public CursorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public float getProgress() {
        return progress;
    }

    public void setMax(float max) {
        // Only stores the bound. The current progress is clamped against it on the next
        // setProgress or drag.
        this.max = max;
    }

    public void setProgress(float progress, boolean notify) {
        this.progress = Math.max(-max, Math.min(max, progress));
        invalidate();
        if (notify && listener != null) {
            listener.onProgressChanged(this, this.progress, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // One tick spans the width divided by the full range, and at least one pixel. A 900-pixel
        // view with max 45 gives 10 pixels per unit.
        float unit = Math.max(1f, getWidth() / (2 * max));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                if (listener != null) listener.onStartTrackingTouch(this);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving right lowers the value, because the scale follows the finger past the
                // fixed cursor. Dragging 30 pixels right at 10 pixels per unit takes progress from
                // 0 to -3.
                float value = Math.max(-max, Math.min(max, progress - (event.getX() - lastX) / unit));
                // lastX advances on every move, so each event adds only its own delta. Time spent
                // clamped at an end is not stored up as a lag when the drag reverses.
                lastX = event.getX();
                if (value != progress) {
                    progress = value;
                    invalidate();
                    if (listener != null) listener.onProgressChanged(this, progress, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float unit = Math.max(1f, getWidth() / (2 * max));
        float centre = getWidth() / 2f;
        paint.setColor(0x99FFFFFF);
        // There is one tick per whole unit from -max to max, and every fifth tick is twice as
        // tall. Tick i sits (i - progress) units from the centre, so the tick equal to progress
        // lies under the cursor.
        for (int i = (int) -max; i <= max; i++) {
            float x = centre + (i - progress) * unit;
            float h = i % 5 == 0 ? getHeight() / 2f : getHeight() / 4f;
            canvas.drawLine(x, (getHeight() - h) / 2, x, (getHeight() + h) / 2, paint);
        }
        paint.setColor(0xFF1E88E5);
        canvas.drawRect(centre - 2, 0, centre + 2, getHeight(), paint);
    }
}
