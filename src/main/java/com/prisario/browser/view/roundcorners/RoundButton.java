/*
 * Draws a button through a RoundRectDelegate made for each instance. The delegate reads the XML
 * attributes in init and learns each size from onSizeChanged. Drawing is wrapped between its
 * saveLayer and drawOutline calls. The public setters each pass one corner radius, side radius or
 * stroke value straight to the delegate, where setRadiusTop, for example, maps to setTopRadius.
 */
package com.prisario.browser.view.roundcorners;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.roundcorner.RoundRectDelegate;
import app.roundcorner.RoundRectHelper;

/**
 * Button whose corners and stroke are drawn by a RoundRectDelegate delegate, set up from XML attributes
 * in init.
 */
public class RoundButton extends AppCompatButton {
    private final RoundRectDelegate delegate;

    {
        // Instance initializers run before the constructor body, so the final delegate is ready
        // when init runs.
        this.delegate = new RoundRectHelper();
    }

    public RoundButton(Context context, AttributeSet attrs) {
        // Passes the theme's button style as defStyleAttr to the three-argument constructor.
        this(context, attrs, androidx.appcompat.R.attr.buttonStyle);
    }

    public RoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.delegate.init(context, attrs, this);
    }

    public void draw(Canvas canvas) {
        this.delegate.saveLayer(canvas);
        // Text and background are drawn between the two delegate calls, so the outline is painted
        // on top of them.
        super.draw(canvas);
        this.delegate.drawOutline(canvas);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.delegate.setSize(w, h);
    }

    public void setRadius(float size) {
        this.delegate.setRadius(size);
    }

    public void setRadiusBottom(float size) {
        this.delegate.setBottomRadius(size);
    }

    public void setRadiusBottomLeft(float size) {
        this.delegate.setBottomLeftRadius(size);
    }

    public void setRadiusBottomRight(float size) {
        this.delegate.setBottomRightRadius(size);
    }

    public void setRadiusLeft(float size) {
        this.delegate.setLeftRadius(size);
    }

    public void setRadiusRight(float size) {
        this.delegate.setRightRadius(size);
    }

    public void setRadiusTop(float size) {
        this.delegate.setTopRadius(size);
    }

    public void setRadiusTopLeft(float size) {
        this.delegate.setTopLeftRadius(size);
    }

    public void setRadiusTopRight(float size) {
        this.delegate.setTopRightRadius(size);
    }

    public void setStrokeColor(int color) {
        this.delegate.setBorderColor(color);
    }

    public void setStrokeWidth(float size) {
        this.delegate.setBorderWidth(size);
    }
}
