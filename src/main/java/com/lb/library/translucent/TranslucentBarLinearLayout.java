/*
 * Adds translucent bar handling to a ConfigurationLinearLayout by delegating to its own
 * TranslucentBarHelper. Styled attributes configure the helper once. Later inset callbacks run the
 * insets through the helper, so forbidden sides become zero before the superclass uses them as
 * padding. Each draw then colours the padding left for the status and navigation bars. Run-time
 * setters write the same helper fields, and only colour changes cause a redraw.
 */
package com.lb.library.translucent;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

import com.lb.library.configuration.ConfigurationLinearLayout;

import com.lb.library.translucent.TranslucentBar;
import util.TranslucentBarStyleable;
import util.ViewUtils;

public class TranslucentBarLinearLayout extends ConfigurationLinearLayout implements TranslucentBar
{

    private final TranslucentBarHelper barHelper = new TranslucentBarHelper();

    public TranslucentBarLinearLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TranslucentBarLinearLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // When attrs is null, the helper's defaults stay: no status padding, navigation padding on
        // all sides, landscape cutout disallowed and transparent bars.
        if (attrs != null)
        {
            // Uses defStyleAttr with no default style resource; the TypedArray must be recycled
            // after reading, as done below.
            TypedArray a = context.obtainStyledAttributes(attrs, TranslucentBarStyleable.TranslucentBarLinearLayout,
                    defStyleAttr, 0);

            // An attribute missing from XML leaves the helper's current value in place.
            barHelper.allowStatusBarPadding = a.getBoolean(TranslucentBarStyleable.TranslucentBarLinearLayout_allowStatusBarPadding, barHelper.allowStatusBarPadding);
            barHelper.allowNavigationBarPadding = a.getBoolean(TranslucentBarStyleable.TranslucentBarLinearLayout_allowNavigationBarPadding, barHelper.allowNavigationBarPadding);
            barHelper.allowNavigationBarPaddingLeft = a.getBoolean(TranslucentBarStyleable.TranslucentBarLinearLayout_allowNavigationBarPaddingLeft, barHelper.allowNavigationBarPaddingLeft);
            barHelper.allowNavigationBarPaddingRight = a.getBoolean(TranslucentBarStyleable.TranslucentBarLinearLayout_allowNavigationBarPaddingRight, barHelper.allowNavigationBarPaddingRight);
            barHelper.allowNavigationBarPaddingBottom = a.getBoolean(TranslucentBarStyleable.TranslucentBarLinearLayout_allowNavigationBarPaddingBottom, barHelper.allowNavigationBarPaddingBottom);
            barHelper.allowLandscapeDisplayCutout = a.getBoolean(TranslucentBarStyleable.TranslucentBarLinearLayout_allowLandscapeDisplayCutout, barHelper.allowLandscapeDisplayCutout);
            barHelper.statusBarColor = a.getColor(TranslucentBarStyleable.TranslucentBarLinearLayout_statusBarColor, barHelper.statusBarColor);
            barHelper.navigationBarColor = a.getColor(TranslucentBarStyleable.TranslucentBarLinearLayout_navigationBarColor, barHelper.navigationBarColor);

            a.recycle();
        }
    }

    @Override
    public WindowInsets computeSystemWindowInsets(WindowInsets in, Rect outLocalInsets)
    {
        // The helper edits outLocalInsets after the superclass has computed it; the returned
        // WindowInsets is not altered.
        WindowInsets ret = super.computeSystemWindowInsets(in, outLocalInsets);
        barHelper.interceptInsets(outLocalInsets, ViewUtils.isLayoutRtl(this));
        return ret;
    }

    @Override
    public void dispatchDraw(Canvas canvas)
    {
        // Children draw first, and the bar colours are painted on top inside the padding strips.
        super.dispatchDraw(canvas);
        barHelper.drawBars(canvas, getWidth(), getHeight(), getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected boolean fitSystemWindows(Rect insets)
    {
        // Zeroing must precede the superclass call, since that call consumes the Rect as padding.
        barHelper.interceptInsets(insets, ViewUtils.isLayoutRtl(this));
        return super.fitSystemWindows(insets);
    }


    /**
     * Ignored so that a caller cannot replace onApplyWindowInsets, which keeps the helper's cutout
     * record and listeners current.
     */
    @Override
    public void setOnApplyWindowInsetsListener(View.OnApplyWindowInsetsListener listener)
    {
        // Empty
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets)
    {
        // Dispatching first records the cutout before the superclass inset handling, which may
        // lead to fitSystemWindows or computeSystemWindowInsets.
        barHelper.dispatchInsets(insets);
        return super.onApplyWindowInsets(insets);
    }


    /**
     * Changing a flag here affects only later inset passes; nothing is re-laid out automatically.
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
        // Equal colours skip the redraw; postInvalidate may be called off the UI thread.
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
