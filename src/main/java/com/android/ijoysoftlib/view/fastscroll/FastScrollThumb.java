/*
 * Holds one square thumb drawable, the rectangle it occupies and an enabled flag that gates
 * drawing. The owning scroller pushes width, drawable, alpha and bottom offset into it, then calls
 * layout to turn those values into bounds. layout must run before draw, because the drawable
 * receives its bounds only there. draw paints nothing while the thumb is disabled or has no
 * drawable.
 */
package com.android.ijoysoftlib.view.fastscroll;

import res.FastScrollDimens;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.util2.DensityUtils;

public class FastScrollThumb {
    /**
     * A single reused rectangle that getBounds hands out directly, so callers see the value from
     * the latest layout rather than a snapshot.
     */
    private final Rect bounds = new Rect();
    private final int padding;
    private Drawable drawable;
    private int width;
    private boolean alwaysShown;
    private int bottomOffset;
    private boolean enabled;

    public FastScrollThumb(final Context context) {
        padding = DensityUtils.dpToPx(context, 8.0F);
        // The starting offset comes from a dimension resource and is truncated to whole pixels;
        // setBottomOffset replaces it.
        bottomOffset = (int) context.getResources().getDimension(FastScrollDimens.thumbBottomOffset);
    }

    public void draw(final Canvas c) {
        if (!enabled) {
            return;
        }
        // Saving and restoring to the returned count keeps any canvas changes made while drawing
        // from leaking into later drawing.
        final int state = c.save();
        if (drawable != null) {
            drawable.draw(c);
        }
        c.restoreToCount(state);
    }

    public Rect getBounds() {
        return bounds;
    }

    public boolean isShown() {
        return enabled;
    }

    public void setAlpha(final int alpha) {
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public void setAlwaysShown(final boolean alwaysShown) {
        this.alwaysShown = alwaysShown;
    }

    public void setBottomOffset(final int bottomOffset) {
        this.bottomOffset = bottomOffset;
    }

    public void setDrawable(final Drawable drawable) {
        if (drawable == null) {
            return;
        }
        this.drawable = drawable;
        // Mutating gives this drawable its own state, so later setAlpha calls do not change other
        // drawables loaded from the same resource.
        this.drawable.mutate();
    }

    public void setWidth(final int width) {
        this.width = width;
    }

    // Centers a square thumb horizontally and places it above the given bottom edge
    public void layout(final int parentWidth, final int bottom) {
        // Example: parentWidth 100 and width 40 give l = 30 and r = 70. With bottom 500, padding
        // 24 and offset 10, b = 466 and t = 426, so the height equals the width. Odd differences
        // still keep r - l equal to width, for example 101 gives 30 and 70.
        final int l = (parentWidth - width) / 2;
        final int r = (parentWidth + width) / 2;
        final int b = bottom - padding - bottomOffset;
        final int t = b - width;
        bounds.set(l, t, r, b);
        if (drawable != null) {
            drawable.setBounds(bounds);
        }
    }

}
