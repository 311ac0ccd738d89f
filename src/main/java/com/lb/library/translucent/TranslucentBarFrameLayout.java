/*
 * Passes the system window insets through a TranslucentBarHelper on both inset paths, the
 * rect-based fitSystemWindows and computeSystemWindowInsets, and also through onApplyWindowInsets.
 * After the children are drawn, it asks the helper to paint the bar areas using the view's size
 * and padding. The bar colours are fields on the helper, and the setters here change them and
 * request a redraw.
 */
package com.lb.library.translucent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import util.ViewUtils;

/**
 * FrameLayout that filters system window insets through TranslucentBarHelper and paints the bar
 * colours over the resulting padding (the FrameLayout form of TranslucentBarLinearLayout).
 */
public class TranslucentBarFrameLayout extends FrameLayout
{

    private final TranslucentBarHelper barHelper = new TranslucentBarHelper();

    public TranslucentBarFrameLayout(Context context)
    {
        this(context, null);
    }

    public TranslucentBarFrameLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TranslucentBarFrameLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public WindowInsets computeSystemWindowInsets(WindowInsets in, Rect outLocalInsets)
    {
        // super fills outLocalInsets first, and the helper then edits that rect in place, taking
        // the layout direction into account. The returned insets pass through unchanged.
        WindowInsets ret = super.computeSystemWindowInsets(in, outLocalInsets);
        barHelper.interceptInsets(outLocalInsets, ViewUtils.isLayoutRtl(this));
        return ret;
    }

    @Override
    public void dispatchDraw(Canvas canvas)
    {
        // The bars are drawn after super, so they lie over the children.
        super.dispatchDraw(canvas);
        barHelper.drawBars(canvas, getWidth(), getHeight(), getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected boolean fitSystemWindows(Rect insets)
    {
        barHelper.interceptInsets(insets, ViewUtils.isLayoutRtl(this));
        return super.fitSystemWindows(insets);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets)
    {
        barHelper.dispatchInsets(insets);
        return super.onApplyWindowInsets(insets);
    }

    public void setNavigationBarColor(int color)
    {
        // An equal colour skips the redraw, and postInvalidate can be called from any thread.
        if (barHelper.navigationBarColor != color)
        {
            barHelper.navigationBarColor = color;
            postInvalidate();
        }
    }

    public void setStatusBarColor(int color)
    {
        if (barHelper.statusBarColor != color)
        {
            barHelper.statusBarColor = color;
            postInvalidate();
        }
    }

    public int getStatusBarColor()
    {
        return barHelper.statusBarColor;
    }
}
