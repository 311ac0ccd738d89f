/*
 * Applies the TranslucentBarHelper's padding rules and bar painting to a
 * ConfigurationConstraintLayout. XML attributes set the helper's flags and colours at
 * construction. The system inset callbacks pass their insets through the helper, which zeroes the
 * sides that are not allowed before the superclass turns them into padding. dispatchDraw then
 * paints the status and navigation bar colours over the resulting padding strips. Setters change
 * the same helper fields at run time, and only the colour setters trigger a redraw.
 */
package com.lb.library.translucent;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

import com.lb.library.configuration.ConfigurationConstraintLayout;

import com.lb.library.translucent.TranslucentBar;
import util.TranslucentBarStyleable;
import util.ViewUtils;

public class TranslucentBarConstraintLayout extends ConfigurationConstraintLayout implements TranslucentBar
{

    private final TranslucentBarHelper barHelper = new TranslucentBarHelper();

    public TranslucentBarConstraintLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TranslucentBarConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // Without attributes the helper keeps its field defaults: status padding off, navigation
        // padding on for every side, landscape cutout off, and both colours transparent.
        if (attrs != null)
        {
            TypedArray a = context.obtainStyledAttributes(attrs, TranslucentBarStyleable.TranslucentBarConstraintLayout,
                    defStyleAttr, 0);

            // Each attribute falls back to the helper's current value, so an unset attribute keeps
            // the default.
            barHelper.allowStatusBarPadding = a.getBoolean(TranslucentBarStyleable.TranslucentBarConstraintLayout_allowStatusBarPadding, barHelper.allowStatusBarPadding);
            barHelper.allowNavigationBarPadding = a.getBoolean(TranslucentBarStyleable.TranslucentBarConstraintLayout_allowNavigationBarPadding, barHelper.allowNavigationBarPadding);
            barHelper.allowNavigationBarPaddingLeft = a.getBoolean(TranslucentBarStyleable.TranslucentBarConstraintLayout_allowNavigationBarPaddingLeft, barHelper.allowNavigationBarPaddingLeft);
            barHelper.allowNavigationBarPaddingRight = a.getBoolean(TranslucentBarStyleable.TranslucentBarConstraintLayout_allowNavigationBarPaddingRight, barHelper.allowNavigationBarPaddingRight);
            barHelper.allowNavigationBarPaddingBottom = a.getBoolean(TranslucentBarStyleable.TranslucentBarConstraintLayout_allowNavigationBarPaddingBottom, barHelper.allowNavigationBarPaddingBottom);
            barHelper.allowLandscapeDisplayCutout = a.getBoolean(TranslucentBarStyleable.TranslucentBarConstraintLayout_allowLandscapeDisplayCutout, barHelper.allowLandscapeDisplayCutout);
            barHelper.statusBarColor = a.getColor(TranslucentBarStyleable.TranslucentBarConstraintLayout_statusBarColor, barHelper.statusBarColor);
            barHelper.navigationBarColor = a.getColor(TranslucentBarStyleable.TranslucentBarConstraintLayout_navigationBarColor, barHelper.navigationBarColor);

            a.recycle();
        }
    }

    @Override
    public WindowInsets computeSystemWindowInsets(WindowInsets in, Rect outLocalInsets)
    {
        // The superclass fills outLocalInsets first, and the helper then zeroes disallowed sides
        // in that same Rect. The returned WindowInsets is passed on unchanged.
        WindowInsets ret = super.computeSystemWindowInsets(in, outLocalInsets);
        barHelper.interceptInsets(outLocalInsets, ViewUtils.isLayoutRtl(this));
        return ret;
    }

    @Override
    public void dispatchDraw(Canvas canvas)
    {
        // Bars are painted after the children, so the colour strips cover anything drawn into the
        // padding.
        super.dispatchDraw(canvas);
        barHelper.drawBars(canvas, getWidth(), getHeight(), getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected boolean fitSystemWindows(Rect insets)
    {
        // Sides are zeroed before the superclass applies the Rect, so a disallowed side gets no
        // padding.
        barHelper.interceptInsets(insets, ViewUtils.isLayoutRtl(this));
        return super.fitSystemWindows(insets);
    }


    /**
     * Outside listeners are ignored so that insets keep reaching onApplyWindowInsets, which feeds
     * the helper.
     */
    @Override
    public void setOnApplyWindowInsetsListener(View.OnApplyWindowInsetsListener listener)
    {
        // Empty
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets)
    {
        // The cutout is recorded and listeners are notified before the superclass handles the
        // insets, so interceptInsets sees the current cutout if that handling reaches it.
        barHelper.dispatchInsets(insets);
        return super.onApplyWindowInsets(insets);
    }


    /**
     * Flag setters take effect on the next inset pass; they neither request layout nor redraw.
     */
    public void setAllowLandscapeDisplayCutout(boolean allowLandscapeDisplayCutout)
    {
        barHelper.allowLandscapeDisplayCutout = allowLandscapeDisplayCutout;
    }

    public void setAllowNavigationBarPadding(boolean allowNavigationBarPadding)
    {
        barHelper.allowNavigationBarPadding = allowNavigationBarPadding;
    }

    public void setAllowNavigationBarPaddingBottom(boolean allowNavigationBarPaddingBottom)
    {
        barHelper.allowNavigationBarPaddingBottom = allowNavigationBarPaddingBottom;
    }

    public void setAllowNavigationBarPaddingLeft(boolean allowNavigationBarPaddingLeft)
    {
        barHelper.allowNavigationBarPaddingLeft = allowNavigationBarPaddingLeft;
    }

    public void setAllowNavigationBarPaddingRight(boolean allowNavigationBarPaddingRight)
    {
        barHelper.allowNavigationBarPaddingRight = allowNavigationBarPaddingRight;
    }

    public void setAllowStatusBarPadding(boolean allowStatusBarPadding)
    {
        barHelper.allowStatusBarPadding = allowStatusBarPadding;
    }

    @Override
    public void setNavigationBarColor(int color)
    {
        // Redraws only when the colour actually changes; postInvalidate allows calling from any
        // thread.
        if (barHelper.navigationBarColor != color)
        {
            barHelper.navigationBarColor = color;
            postInvalidate();
        }
    }

    @Override
    public void setStatusBarColor(int color)
    {
        if (barHelper.statusBarColor != color)
        {
            barHelper.statusBarColor = color;
            postInvalidate();
        }
    }
}
