/*
 * A LinearLayout that takes only a fraction of the width it is offered. It divides the width by a
 * column count read from attributes, which defaults to 4.
 */
package com.prisario.browser.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.StyleableIds;

public class HomePageItemLayout extends LinearLayout {
    private int columnCount = 4;

    public HomePageItemLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("CustomViewStyleable")
    public HomePageItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads index 0 of the styleable set as the column count. If the attribute is missing, the
        // default of 4 remains.
        TypedArray array = context.getResources().obtainAttributes(attrs, StyleableIds.HomePageItemLayout);
        if (array != null) {
            columnCount = array.getInt(0, 4);
            array.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces an exact width of the offered width divided by columnCount, using integer
        // division. For example, 1080px over 4 columns gives 270px. The height spec is passed on
        // unchanged.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) / columnCount, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
