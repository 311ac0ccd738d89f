/*
 * Clips a frame layout's children to a circle centred in the view. onMeasure measures with the
 * smaller of the two incoming measure specs for both dimensions, so the view tends to come out
 * square. onSizeChanged rebuilds the shared path as a circle whose radius is half the shorter
 * side, and dispatchDraw clips all child drawing to that path.
 */
package com.android.ijoysoftlib.view.square;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame layout that clips its children to a centered circle.
 */

public class CircleFrameLayout extends FrameLayout {

    private Path clipPath;

    public CircleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        clipPath = new Path();
        // Child drawing happens on a software layer, so the path clip in dispatchDraw runs on a
        // software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Until onSizeChanged has built the circle, the path is empty and the clip leaves nothing
        // to draw.
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int size2 = MeasureSpec.getSize(heightMeasureSpec);
        // use the spec with the smaller size for both dimensions
        int spec = size >= size2 ? heightMeasureSpec : widthMeasureSpec;
        super.onMeasure(spec, spec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int min = Math.min(w, h);
        int radius = min / 2;
        clipPath.reset();
        // Integer halves give the centre and radius. For example, w=200 and h=120 give a centre of
        // (100, 60) and a radius of 60.
        clipPath.addCircle(w / 2, h / 2, radius, Path.Direction.CW);
    }
}
