/*
 * Routes an image view's drawing through a RoundRectDelegate created for each instance. The
 * delegate reads the XML attributes in init, opens a layer before the view draws, draws its
 * outline afterwards and is handed every new size. Each public setter only forwards one corner
 * radius, side radius or stroke value to it.
 */
package com.prisario.browser.view.roundcorners;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.roundcorner.RoundRectDelegate;
import app.roundcorner.RoundRectHelper;

/**
 * ImageView drawn as a circle, with clipping and stroke handled by a RoundRectDelegate delegate.
 */
public class CircleImageView extends AppCompatImageView {
    private final RoundRectDelegate delegate;

    {
        // An instance initializer runs before any constructor body, so the final delegate exists
        // when init is called.
        this.delegate = new RoundRectHelper();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        delegate.init(context, attrs, this);
        // Circle mode is switched on after init has read the attributes.
        delegate.setCircle(true);
    }

    public void draw(Canvas canvas) {
        // The image is drawn between the layer call and the outline call, so the outline lands
        // over it.
        delegate.saveLayer(canvas);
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
