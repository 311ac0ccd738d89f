/*
 * Clips a frame layout's children to a rounded rectangle whose corner radii come from XML
 * attributes. The constructor fills an eight-value radii array, either from one shared radius or
 * from four per-corner attributes. onSizeChanged turns that array into a round-rect path over the
 * whole view, and dispatchDraw clips child drawing to it. Without attributes every radius stays 0,
 * so the clip is the plain view rectangle.
 */
package com.android.ijoysoftlib.view.square;

import res.FastScrollStyleable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Arrays;

/**
 * Corner Clipping
 */

public class CornerFrameLayout extends FrameLayout {

    private float[] radii;
    private Path clipPath;

    public CornerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Path.addRoundRect expects an x and a y radius for each corner, in the order top-left,
        // top-right, bottom-right, bottom-left. Each corner's pair below therefore gets the same
        // value.
        radii = new float[8];
        clipPath = new Path();
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, FastScrollStyleable.CornerFrameLayout);
            if (array.hasValue(FastScrollStyleable.CornerFrameLayout_radius)) {
                float radius = array.getDimension(FastScrollStyleable.CornerFrameLayout_radius, 0);
                // A single radius attribute overrides the four corner attributes. For example, a
                // radius of 8dp puts the same pixel value into all eight slots.
                Arrays.fill(radii, radius);
            } else {
                // A corner attribute that is absent falls back to 0, which leaves that corner
                // square.
                float leftTopRadius = array.getDimension(FastScrollStyleable.CornerFrameLayout_topLeftRadius, 0);
                float rightTopRadius = array.getDimension(FastScrollStyleable.CornerFrameLayout_topRightRadius, 0);
                float leftBottomRadius = array.getDimension(FastScrollStyleable.CornerFrameLayout_bottomLeftRadius, 0);
                float rightBottomRadius = array.getDimension(FastScrollStyleable.CornerFrameLayout_bottomRightRadius, 0);
                radii[0] = radii[1] = leftTopRadius;
                radii[2] = radii[3] = rightTopRadius;
                radii[4] = radii[5] = rightBottomRadius;
                radii[6] = radii[7] = leftBottomRadius;
            }
            // The TypedArray goes back to the pool here, so all values must be read before this
            // call.
            array.recycle();
        }
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        // The radii never change after construction, but the bounds do, so the path is rebuilt on
        // every size change.
        RectF rectF = new RectF(0, 0, w, h);
        clipPath.addRoundRect(rectF, radii, Path.Direction.CW);
    }
}
