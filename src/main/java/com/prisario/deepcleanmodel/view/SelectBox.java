/*
 * Clickable image with three selection states that tints itself from the app theme. selectState is
 * 0 (off), 1 (on) or 2 (shown at half opacity). States 1 and 2 both set the View selected flag,
 * but isSelected reports true only for 1. Clicks and setSelected all go through setSelectState,
 * which notifies the listener. While attached to a window the view is registered with ThemeManager
 * and retints on every theme change.
 */
package com.prisario.deepcleanmodel.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import theme.Theme;
import skin.ThemeListener;
import theme.ThemeManager;

import util.ColorUtils;

import res.ResStyleable;

public class SelectBox extends AppCompatImageView implements View.OnClickListener, ThemeListener {
    /**
     * Fixed at construction. True, the default, tints from the theme's primary and accent colours;
     * false uses the colours below.
     */
    private final boolean useThemeTint;
    private OnSelectChangedListener selectListener;
    private int selectState;
    private int selectedColor;
    private int unselectedColor;
    /**
     * Defaults to the theme accent colour current when the view is built; later theme changes
     * don't update it.
     */
    private int themeColor;

    @SuppressLint("CustomViewStyleable")
    public SelectBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResStyleable.SelectBox);
        useThemeTint = typedArray.getBoolean(ResStyleable.SelectBox_useThemeTint, true);
        selectedColor = typedArray.getColor(ResStyleable.SelectBox_selectedColor, Color.TRANSPARENT);
        unselectedColor = typedArray.getColor(ResStyleable.SelectBox_unselectedColor, Color.TRANSPARENT);
        themeColor = typedArray.getColor(
            ResStyleable.SelectBox_themeColor,
            ThemeManager.getInstance().getTheme().getAccentColor()
        );

        typedArray.recycle();
        setOnClickListener(this);
    }

    @Override
    public boolean isSelected() {
        return (selectState == 1);
    }

    @Override
    protected void onAttachedToWindow() {
        // Applying the current theme right after registering tints the view at once instead of
        // waiting for the next change.
        ThemeManager.getInstance().addListener(this);
        onThemeChanged(ThemeManager.getInstance().getTheme());
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {
        // From state 2, isSelected is false, so a click moves to state 1. setSelected has already
        // notified the listener with byUser false, so the listener hears each click twice, the
        // second time with byUser true.
        setSelected(!isSelected());
        if (selectListener != null) {
            selectListener.onSelectChanged(this, true, isSelected());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        if (useThemeTint) {
            ImageViewCompat.setImageTintList(
                this,
                ColorUtils.createColorStateList(
                    theme.getPrimaryColor(),
                    theme.getAccentColor()
                )
            );
        } else {
            // Both colours default to 0 (transparent); if neither was set, the existing tint is
            // left alone. A dark theme uses selectedColor, a light one unselectedColor.
            if ((selectedColor != 0) || (unselectedColor != 0)) {
                ImageViewCompat.setImageTintList(
                    this,
                    ColorUtils.createColorStateList(
                        theme.isDark() ? selectedColor : unselectedColor,
                        themeColor
                    )
                );
            }
        }
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        selectListener = listener;
    }

    public void setSelectState(int state) {
        selectState = state;
        // Calls View's own setSelected to update the drawable state; the overridden setSelected
        // would loop back here.
        super.setSelected(state != 0);
        setAlpha((selectState == 2) ? 0.5f : 1f);
        if (selectListener != null) {
            selectListener.onSelectChanged(this, false, isSelected());
        }
    }

    @Override
    public void setSelected(boolean selected) {
        setSelectState(selected ? 1 : 0);
    }

    public interface OnSelectChangedListener {
        void onSelectChanged(SelectBox selectBox, boolean byUser, boolean isSelected);
    }
}
