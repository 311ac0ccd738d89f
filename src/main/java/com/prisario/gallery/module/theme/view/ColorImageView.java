/*
 * Holds an optional companion view that mirrors this view's selected state and visibility. It also
 * holds a tint that applyTint works out again whenever the colour or its enabled flag changes.
 */
package com.prisario.gallery.module.theme.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

/**
 * Image view (mostly a check mark or menu icon) that can be tinted with the theme colour and that
 * keeps a background view in step with its selected state.
 */
public class ColorImageView extends AppCompatImageView {

    /**
     * Null until setBackgroundView is called, so the overrides check it before forwarding.
     */
    private View backgroundView;
    private boolean colorEnabled = true;
    /**
     * Zero means no colour has been set.
     */
    private int tintColor;

    public ColorImageView(Context context) {
        super(context);
    }

    public ColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackgroundView(View backgroundView) {
        this.backgroundView = backgroundView;
        if (backgroundView != null) {
            // Synced at once, so a view attached after selection still matches.
            backgroundView.setSelected(isSelected());
        }
    }

    public void setColorEnabled(boolean colorEnabled) {
        this.colorEnabled = colorEnabled;
        applyTint();
    }

    public void setColor(int color) {
        this.tintColor = color;
        applyTint();
    }

    private void applyTint() {
        // Tints only when colour is enabled and a non-zero colour is set, and otherwise clears the
        // tint list. For example, setColor(0) removes the tint even with colour enabled.
        ImageViewCompat.setImageTintList(this, colorEnabled && tintColor != 0 ? ColorStateList.valueOf(tintColor) : null);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (backgroundView != null) {
            backgroundView.setSelected(selected);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (backgroundView != null) {
            backgroundView.setVisibility(visibility);
        }
    }
}
