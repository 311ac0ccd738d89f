package com.prisario.browser.view.roundcorners;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import round.RoundHelper;
import round.RoundHelperImpl;

/**
 * TextView with rounded corners and a stroke applied by a RoundHelper delegate.
 */
public class RoundTextView extends AppCompatTextView {
    private final RoundHelper delegate = new RoundHelperImpl();

    public RoundTextView(Context context, AttributeSet attrs) {
        // Passes -1 as defStyleAttr to the three-argument constructor.
        this(context, attrs, -1);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        delegate.init(context, attrs, this);
    }

    public void draw(Canvas canvas) {
        // The delegate brackets super.draw, so background and text are both affected by the
        // rounding.
        delegate.beforeDraw(canvas);
        super.draw(canvas);
        delegate.afterDraw(canvas);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Forwards the new size, since the delegate's rounded outline depends on the view's
        // bounds.
        delegate.onSizeChanged(w, h);
    }

    public void setRadius(float size) {
        delegate.setRadius(size);
    }

    public void setRadiusBottom(float size) {
        delegate.setRadiusBottom(size);
    }

    public void setRadiusBottomLeft(float size) {
        delegate.setRadiusBottomLeft(size);
    }

    public void setRadiusBottomRight(float size) {
        delegate.setRadiusBottomRight(size);
    }

    public void setRadiusLeft(float size) {
        delegate.setRadiusLeft(size);
    }

    public void setRadiusRight(float size) {
        delegate.setRadiusRight(size);
    }

    public void setRadiusTop(float size) {
        delegate.setRadiusTop(size);
    }

    public void setRadiusTopLeft(float size) {
        delegate.setRadiusTopLeft(size);
    }

    public void setRadiusTopRight(float size) {
        delegate.setRadiusTopRight(size);
    }

    public void setStrokeColor(int color) {
        delegate.setStrokeColor(color);
    }

    public void setStrokeWidth(float size) {
        delegate.setStrokeWidth(size);
    }
}
