package com.prisario.browser.view.roundcorners;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import round.RoundHelper;
import round.RoundHelperImpl;

/**
 * Button whose corners and stroke are drawn by a RoundHelper delegate, set up from XML attributes
 * in init.
 */
public class RoundButton extends AppCompatButton {
    private final RoundHelper delegate;

    {
        this.delegate = new RoundHelperImpl();
    }

    public RoundButton(Context context, AttributeSet attrs) {
        // Passes -1 as defStyleAttr to the three-argument constructor.
        this(context, attrs, -1);
    }

    public RoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.delegate.init(context, attrs, this);
    }

    public void draw(Canvas canvas) {
        // Calls before and after super.draw so the delegate's clipping and stroke cover the
        // button's background and text.
        this.delegate.beforeDraw(canvas);
        super.draw(canvas);
        this.delegate.afterDraw(canvas);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Forwards the new size, since the delegate's rounded outline depends on the view's
        // bounds.
        this.delegate.onSizeChanged(w, h);
    }

    public void setRadius(float size) {
        this.delegate.setRadius(size);
    }

    public void setRadiusBottom(float size) {
        this.delegate.setRadiusBottom(size);
    }

    public void setRadiusBottomLeft(float size) {
        this.delegate.setRadiusBottomLeft(size);
    }

    public void setRadiusBottomRight(float size) {
        this.delegate.setRadiusBottomRight(size);
    }

    public void setRadiusLeft(float size) {
        this.delegate.setRadiusLeft(size);
    }

    public void setRadiusRight(float size) {
        this.delegate.setRadiusRight(size);
    }

    public void setRadiusTop(float size) {
        this.delegate.setRadiusTop(size);
    }

    public void setRadiusTopLeft(float size) {
        this.delegate.setRadiusTopLeft(size);
    }

    public void setRadiusTopRight(float size) {
        this.delegate.setRadiusTopRight(size);
    }

    public void setStrokeColor(int color) {
        this.delegate.setStrokeColor(color);
    }

    public void setStrokeWidth(float size) {
        this.delegate.setStrokeWidth(size);
    }
}
