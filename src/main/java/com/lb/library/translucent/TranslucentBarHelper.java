/*
 * Holds the padding flags and bar colours for one translucent layout and does the work that layout
 * delegates. interceptInsets zeroes the sides of an inset Rect that the flags forbid.
 * dispatchInsets records the display cutout and forwards insets to listeners. drawBars fills
 * padding strips with the bar colours after the layout has drawn its children.
 */
package com.lb.library.translucent;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.WindowInsets;

import insets.InsetsListener;

import java.util.ArrayList;
import java.util.List;

import util.Logger;

public class TranslucentBarHelper
{
    boolean allowStatusBarPadding = false;

    boolean allowNavigationBarPadding = true;

    boolean allowNavigationBarPaddingLeft = true;

    boolean allowNavigationBarPaddingRight = true;

    boolean allowNavigationBarPaddingBottom = true;

    boolean allowLandscapeDisplayCutout = false;

    int navigationBarColor = Color.TRANSPARENT;

    int statusBarColor = Color.TRANSPARENT;

    /**
     * Created lazily on the first non-transparent draw and reused by both bars, with its colour
     * reset before each use.
     */
    private Paint paint;

    /**
     * Stays all zero until dispatchInsets runs on API 30 or later, so before then the cutout check
     * in interceptInsets can only clear a side already at zero.
     */
    private final Rect displayCutoutInsets = new Rect();

    final List<InsetsListener> listeners = new ArrayList<>();

    public void drawBars(Canvas canvas, int width, int height, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom)
    {
        if (navigationBarColor != Color.TRANSPARENT)
        {
            if (paint == null)
            {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            paint.setColor(navigationBarColor);
            // The navigation colour fills one side only: bottom first, then right, then left.
            // Example: width 1080, height 2000 and paddingBottom 126 fill the rect from 0,1874 to
            // 1080,2000.
            if (paddingBottom > 0)
            {
                canvas.drawRect(0, height - paddingBottom, width, height,
                        paint);
            } else if (paddingRight > 0)
            {
                canvas.drawRect(width - paddingRight, 0, width, height,
                        paint);
            } else if (paddingLeft > 0)
            {
                canvas.drawRect(0, 0, paddingLeft, height, paint);
            }
        }

        // The status colour spans the full width of the top padding and is drawn after, and on top
        // of, any side navigation strip.
        if (statusBarColor != Color.TRANSPARENT && paddingTop > 0)
        {
            if (paint == null)
            {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            paint.setColor(statusBarColor);
            canvas.drawRect(0, 0, width, paddingTop, paint);
        }
    }


    void interceptInsets(Rect insets, boolean rtl)
    {
        if (!allowStatusBarPadding)
        {
            insets.top = 0;
        }

        // Left and right follow layout direction: in RTL the left flag governs the right inset and
        // the right flag governs the left inset. Turning allowNavigationBarPadding off clears
        // left, right and bottom together.
        if (!allowNavigationBarPadding || !allowNavigationBarPaddingLeft)
        {
            if (rtl)
            {
                insets.right = 0;
            } else
            {
                insets.left = 0;
            }
        }

        if (!allowNavigationBarPadding || !allowNavigationBarPaddingRight)
        {
            if (rtl)
            {
                insets.left = 0;
            } else
            {
                insets.right = 0;
            }
        }

        if (!allowNavigationBarPadding || !allowNavigationBarPaddingBottom)
        {
            insets.bottom = 0;
        }

        // At most one side is cleared: the first side, left then right, whose inset equals the
        // recorded non-zero cutout inset.
        if (!allowLandscapeDisplayCutout)
        {
            if(Logger.debug)
            {
                Log.e("WindowInsetsHelper", "interceptInsets mDisplayCutoutInsets:" + displayCutoutInsets + " insets:" + insets);
            }

            if (displayCutoutInsets.left > 0 && displayCutoutInsets.left == insets.left)
            {
                insets.left = 0;
            } else if (displayCutoutInsets.right == insets.right)
            {
                insets.right = 0;
            }
        }
    }

    public void dispatchInsets(WindowInsets insets)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            Insets displayCutout = insets.getInsets(WindowInsets.Type.displayCutout());
            displayCutoutInsets.set(displayCutout.left, displayCutout.top, displayCutout.right, displayCutout.bottom);
        }

        for (InsetsListener listener : listeners)
        {
            // Each listener receives its own copy of the insets.
            listener.onInsetsChanged(new WindowInsets(insets));
        }
    }
}
