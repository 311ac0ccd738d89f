/*
 * A seek bar drawn and measured with its axes swapped, so it runs vertically, and driven by touch
 * position along its height. onMeasure and onSizeChanged swap width and height, onDraw rotates the
 * canvas, and onTouchEvent maps the y coordinate to progress.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VerticalSeekBar extends AppCompatSeekBar {
    private OnSeekBarChangeExtraListener changeExtraListener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onDraw(Canvas c) {
        c.rotate(90);
        // A 90-degree rotation moves the content out of view; shifting by the width brings the
        // horizontal bar back so it lies along the height.
        c.translate(0, -getWidth());
        super.onDraw(c);
    }

    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped, then swaps the result back so the parent sees a tall,
        // narrow view.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                performClick();
                // Progress grows from top to bottom: with a max of 100, a height of 400 and y =
                // 100, progress is 25. The listener gets this raw value even when setProgress
                // clamps it to the range.
                int i = (int) (getMax() * event.getY() / getHeight());
                setProgress(i);
                if (changeExtraListener != null)
                    changeExtraListener.onProgressChangedByUser(this, i);
                // Reruns the swapped size handling after each change so the progress drawing is
                // laid out again for the vertical shape.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
        }
        // Every event is consumed while the bar is enabled, so a parent never receives the
        // gesture.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setOnSeekBarChangeExtraListener(OnSeekBarChangeExtraListener l) {
        changeExtraListener = l;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    public interface OnSeekBarChangeExtraListener {
        void onProgressChangedByUser(VerticalSeekBar verticalSeekBar, int progress);
    }
}
