/*
 * Wraps dialog content in a FrameLayout that, once given eight corner radii, clips its children to
 * a rounded rectangle the size of the view and passes each configuration change on to a registered
 * listener. Without radii it draws exactly like a plain FrameLayout.
 */
package com.lb.library.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import ui.ConfigurationListener;

/** Dialog container that clips its children to per-corner radii and reports configuration changes. */
public class CommonContainerLayout extends FrameLayout {

    private ConfigurationListener listener;
    /**
     * Null until setRadiusArray is called, and while it is null nothing is clipped. addRoundRect
     * needs at least eight values here.
     */
    private float[] radii;
    /**
     * The path and the bounds are reused on every frame, so drawing allocates nothing.
     */
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public CommonContainerLayout(Context context) {
        super(context);
    }

    public CommonContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnConfigurationChangeListener(ConfigurationListener listener) {
        this.listener = listener;
    }

    /** Eight values: x/y radius of top-left, top-right, bottom-right, bottom-left. */
    public void setRadiusArray(float[] radii) {
        this.radii = radii;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (radii == null) {
            super.dispatchDraw(canvas);
            return;
        }
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
        // Saving first and restoring to that count afterwards keeps the clip from reaching
        // anything drawn after the children. Only the children are clipped, because the view's own
        // background is drawn before dispatchDraw.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (listener != null) {
            listener.onConfigurationChange(newConfig);
        }
    }
}
