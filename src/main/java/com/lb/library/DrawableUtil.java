package com.lb.library;

import android.graphics.drawable.Drawable;

import util.DrawableUtils;

/** The library's rounded backgrounds; built by DrawableUtils. */
public final class DrawableUtil {

    private DrawableUtil() {
    }

    /** normalColor, pressedColor while pressed, corners of radius px. */
    public static Drawable createRoundedDrawable(int normalColor, int pressedColor, int radius) {
        return DrawableUtils.createSelector(normalColor, pressedColor, radius);
    }

    public static Drawable createRoundedBackground(int color, int radius) {
        return DrawableUtils.createRoundRectDrawable((float) radius, color);
    }
}
