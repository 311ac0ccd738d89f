/*
 * Gives a FrameLayout a shape drawn by a RoundRectDelegate. The delegate takes the XML attributes
 * in init and each new size from onSizeChanged, and wraps every draw pass between saveLayer and
 * drawOutline. Every radius or stroke setter forwards its argument unchanged to one delegate
 * method.
 */
package com.prisario.browser.view.roundcorners;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.roundcorner.RoundRectDelegate;
import app.roundcorner.RoundRectHelper;

/**
 * FrameLayout with rounded corners and a stroke applied by a RoundRectDelegate delegate.
 */
public class RoundFrameLayout extends FrameLayout {
    private final RoundRectDelegate delegate;

    {
        // Runs before the constructor body, so the final delegate is set before init is called.
        this.delegate = new RoundRectHelper();
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        delegate.init(context, attrs, this);
    }

    public void draw(Canvas canvas) {
        delegate.saveLayer(canvas);
        // super.draw includes the children of this layout, so they are drawn inside the delegate's
        // layer and under its outline.
        super.draw(canvas);
        delegate.drawOutline(canvas);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        delegate.setSize(w, h);
    }

    public void setRadius(float size) {
        delegate.setRadius(size);
    }

    public void setRadiusBottom(float size) {
        delegate.setBottomRadius(size);
    }

    public void setRadiusBottomLeft(float size) {
        delegate.setBottomLeftRadius(size);
    }

    public void setRadiusBottomRight(float size) {
        delegate.setBottomRightRadius(size);
    }

    public void setRadiusLeft(float size) {
        delegate.setLeftRadius(size);
    }

    public void setRadiusRight(float size) {
        delegate.setRightRadius(size);
    }

    public void setRadiusTop(float size) {
        delegate.setTopRadius(size);
    }

    public void setRadiusTopLeft(float size) {
        delegate.setTopLeftRadius(size);
    }

    public void setRadiusTopRight(float size) {
        delegate.setTopRightRadius(size);
    }

    public void setStrokeColor(int color) {
        delegate.setBorderColor(color);
    }

    public void setStrokeWidth(float size) {
        delegate.setBorderWidth(size);
    }
}
