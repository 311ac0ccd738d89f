/*
 * Rounds an image view through ViewCornerHelper when it is built. Type 0 or 2 (2 is the default)
 * makes a circle; any other type gets corners of the given radius, 10 dp by default, and stays
 * unrounded if that radius is zero or less.
 */
package com.prisario.gallery.view.square;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.prisario.gallery.view.ClickAnimImageView;

import app.res.StyleAttrs;

import corner.ViewCornerHelper;

import app.util2.DensityUtils;

public class RoundImageView extends ClickAnimImageView {

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing defStyleAttr lets a theme style supply type and radius.
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleAttrs.RoundImageView, defStyleAttr, 0);
        int type = ta.getInt(StyleAttrs.RoundImageView_type, 2);
        float radius = ta.getDimension(StyleAttrs.RoundImageView_radius, DensityUtils.dpToPx(context, 10f));
        ta.recycle();
        if (type == 2 || type == 0) {
            ViewCornerHelper.setCircle(this);
        } else if (radius > 0) {
            ViewCornerHelper.setRoundedCorners(this, radius);
        }
    }
}
