/*
 * Lays out six preset color swatches in a horizontal row, separated by narrower spacers, and
 * tracks which preset is the current color. Clicks and setColor both walk the swatch list in step
 * with the preset array, so list index i always pairs with preset i. Selection is shown through
 * each swatch's selected state.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import app.res.DrawableRes;

import java.util.ArrayList;
import java.util.List;

import util.ColorUtils;
import app.util2.DensityUtils;
import util.DrawableUtils;
import util.ViewUtils;

public class ColorSelectView extends LinearLayout implements View.OnClickListener {
    /**
     * Order matters: swatch i in itemViews maps to entry i here, and the constructor builds one
     * swatch per entry.
     */
    private static final int[] presetColors = {0xFFFF4D4D, 0xFF00F582, 0xFF3EACFF, 0xFF00F0F6, 0xFFFFDB65,
            0xFFFF6200};
    /**
     * Holds only the swatch ImageViews and not the spacers, so its indices line up with
     * presetColors.
     */
    private final List<View> itemViews = new ArrayList<>();
    private int selectedColor;

    public ColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);
        int radius = DensityUtils.dpToPx(context, 4f);
        for (int i = 0; i < presetColors.length; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageDrawable(ColorUtils.createStateDrawable(context, new int[]{DrawableRes.colorSelectNormal, DrawableRes.colorSelectSelected}));

            ViewUtils.setBackground(imageView, DrawableUtils.createRoundRectDrawable(presetColors[i], 0x1AFFFFFF, radius));

            imageView.setOnClickListener(this);

            // Swatches get weight 5 and gaps weight 1. With six swatches and five gaps the total
            // is 35, so each swatch takes 5/35 of the width and each gap takes 1/35.
            LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            layoutParams.weight = 5;
            addView(imageView, layoutParams);

            itemViews.add(imageView);

            // There is no spacer after the last swatch, so the row has one fewer gap than
            // swatches.
            if (i != presetColors.length - 1) {
                Space space = new Space(context);
                LayoutParams spaceParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
                spaceParams.weight = 1;
                addView(space, spaceParams);
            }

        }
    }

    @Override
    public void onClick(View view) {
        // Clicking the swatch that is already selected changes nothing.
        if (view.isSelected())
            return;
        for (int i = 0; i < itemViews.size(); i++) {
            View child = itemViews.get(i);
            child.setSelected(child == view);
            if (child.isSelected())
                selectedColor = presetColors[i];
        }
    }

    public void setColor(int color) {
        // A color outside the presets is still stored, but then no swatch shows as selected.
        selectedColor = color;
        for (int i = 0; i < itemViews.size(); i++) {
            View child = itemViews.get(i);
            child.setSelected(color == presetColors[i]);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < itemViews.size(); i++) {
            View child = itemViews.get(i);
            child.setEnabled(enabled);
        }
    }

    public void setOnColorChangedListener(OnColorChangedListener onColorChangedListener) {
    }

    public interface OnColorChangedListener {
    }
}
