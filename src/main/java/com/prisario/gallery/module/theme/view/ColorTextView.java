/*
 * Switches the text between the theme colour and the colours it had right after construction.
 */
package com.prisario.gallery.module.theme.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text in the theme colour; with colour disabled it keeps the colour from its layout.
 */
public class ColorTextView extends AppCompatTextView {
    private boolean colorEnabled = true;
    private int themeColor;
    /**
     * Read right after the super constructor, so it holds the colours from the layout and style.
     */
    private ColorStateList layoutColors;

    public ColorTextView(Context context) {
        super(context);
        layoutColors = getTextColors();
    }

    public ColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutColors = getTextColors();
    }

    public void setThemeColor(int color) {
        this.themeColor = color;
        // Colour 0 counts as none, so it is stored without changing the text.
        if (colorEnabled && color != 0) {
            setTextColor(color);
        }
    }

    public void setColorEnabled(boolean colorEnabled) {
        this.colorEnabled = colorEnabled;
        // Disabling restores layoutColors only if a theme colour was set, because with themeColor
        // 0 the text was never changed.
        if (colorEnabled && themeColor != 0) {
            setTextColor(themeColor);
        } else if (!colorEnabled && themeColor != 0 && layoutColors != null) {
            setTextColor(layoutColors);
        }
    }
}
