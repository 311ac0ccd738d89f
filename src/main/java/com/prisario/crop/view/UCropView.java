/*
 * Stacks a full-size GestureCropImageView under a full-size OverlayView, with the overlay drawn on
 * top because it is added second. It links the overlay into the image view, so setting the target
 * ratio on the image view also updates the frame.
 */
package com.prisario.crop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The crop area: the gesture crop image with the overlay on top, kept on the same ratio. */
public class UCropView extends FrameLayout {

    private final GestureCropImageView cropImageView;
    private final OverlayView overlayView;

    public UCropView(Context context) {
        this(context, null);
    }

    public UCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cropImageView = new GestureCropImageView(context);
        overlayView = new OverlayView(context);
        // This link must exist before any setTargetAspectRatio call, or the overlay misses that
        // ratio.
        cropImageView.overlayView = overlayView;
        addView(cropImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GestureCropImageView getCropImageView() {
        return cropImageView;
    }

    public OverlayView getOverlayView() {
        return overlayView;
    }
}
