/*
 * Toolbar that reserves room for the status bar: on each measure pass it sets the top padding to
 * the status bar height and forces the height to exactly that plus the theme's action bar size,
 * leaving the width spec as given.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.Toolbar;

import res.ThemeAttrs;

import util.ScreenUtils;

public class SpecialToolbarForCollapsing extends Toolbar {
    public SpecialToolbarForCollapsing(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpecialToolbarForCollapsing(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int getActionBarSize() {
        TypedValue value = new TypedValue();
        // Resolves the theme's action bar size attribute and converts it to pixels with the
        // display metrics.
        getContext().getTheme().resolveAttribute(ThemeAttrs.actionBarSize, value, true);
        return (int) value.getDimension(getContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int actionBarSize = getActionBarSize();
        int statusBarHeight = ScreenUtils.getStatusBarHeight(getContext());
        // Only the top padding is replaced; left, right and bottom keep their current values.
        setPadding(getPaddingLeft(), statusBarHeight, getPaddingRight(), getPaddingBottom());
        int height = MeasureSpec.makeMeasureSpec(actionBarSize + statusBarHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, height);
    }
}
