package com.prisario.browser.view.roundcorners;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import round.RoundHelper;
import round.RoundHelperImpl;

/**
 * ConstraintLayout with rounded corners and a stroke applied by a RoundHelper delegate.
 */
public class RoundConstraintLayout extends ConstraintLayout {
    private final RoundHelper delegate = new RoundHelperImpl();

    public RoundConstraintLayout(Context context, AttributeSet attrs) {
        // Passes -1 as defStyleAttr to the three-argument constructor.
        this(context, attrs, -1);
    }

    public RoundConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        delegate.init(context, attrs, this);
    }

    public void draw(Canvas canvas) {
        // The delegate brackets super.draw, so children drawn there are affected by the rounding
        // as well.
        delegate.beforeDraw(canvas);
        super.draw(canvas);
        delegate.afterDraw(canvas);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The delegate's outline follows the size passed here, so it is updated on every size
        // change.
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
