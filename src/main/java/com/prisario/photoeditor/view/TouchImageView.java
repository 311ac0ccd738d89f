/*
 * Pinch zoom for an image view, applied through the view's scale rather than the image matrix. A
 * ScaleGestureDetector multiplies the current zoom by each gesture step, and setZoom clamps the
 * result between 1 and maxZoomRatio. Events with more than one finger are consumed, so they never
 * reach the normal image view handling.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that zooms with two fingers, between its normal size and a maximum ratio.
 */
public class TouchImageView extends AppCompatImageView {
    private final ScaleGestureDetector scaleDetector;
    private float maxZoomRatio = 3.0f;
    private float zoom = 1.0f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Steps compound: two steps of 1.5 from 1 give 2.25, and a third step stops at the
                // default cap of 3.0.
                setZoom(zoom * detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setMaxZoomRatio(float maxZoomRatio) {
        this.maxZoomRatio = maxZoomRatio;
        // Re-clamps the current zoom, so lowering the cap below it shrinks the view at once.
        setZoom(zoom);
    }

    /** Back to the normal size. */
    public void reset() {
        setZoom(1.0f);
    }

    private void setZoom(float value) {
        zoom = Math.max(1.0f, Math.min(maxZoomRatio, value));
        setScaleX(zoom);
        setScaleY(zoom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (scaleDetector.isInProgress() || event.getPointerCount() > 1) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
