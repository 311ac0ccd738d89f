/*
 * Adds pinch zoom to the crop image. A scale detector multiplies the shared zoom, keeps it between
 * 1 and getMaxScale, refits the image matrix and tells the transform listener.
 */
package com.prisario.crop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/** The crop image with pinch zoom (between 1 and the max scale); rotation is not offered. */
public class GestureCropImageView extends CropImageView {

    private boolean scaleEnabled = true;
    private boolean rotateEnabled = true;
    private final ScaleGestureDetector scaleDetector;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: zoom 8 with a factor of 1.5 gives 12, which is clamped to a max of 10.
                // Shrinking stops at 1, so the crop rect never exceeds the bitmap.
                currentScale = Math.max(1f, Math.min(getMaxScale(), currentScale * detector.getScaleFactor()));
                updateMatrix();
                if (transformListener != null) transformListener.onScale(currentScale);
                return true;
            }
        });
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        this.rotateEnabled = rotateEnabled;
    }

    public boolean isRotateEnabled() {
        return rotateEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scaleEnabled) {
            scaleDetector.onTouchEvent(event);
        }
        // Returns true even when scaling is off, so the view keeps the whole gesture stream.
        return true;
    }
}
