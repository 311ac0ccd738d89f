package com.prisario.gallery.module.theme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row that follows the theme colour when pressed or selected; with colour disabled it keeps its
 * own look (used where the colour would clash, e.g. dark dialogs).
 */
public class ColorLinearLayout extends LinearLayout {
    private boolean colorEnabled = true;

    public ColorLinearLayout(Context context) {
        super(context);
    }

    public ColorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorEnabled(boolean colorEnabled) {
        this.colorEnabled = colorEnabled;
        refreshDrawableState();
    }

    public boolean isColorEnabled() {
        return colorEnabled;
    }
}
