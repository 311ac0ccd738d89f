/*
 * Card variant with its own layout that colours the icon through a SRC_IN colour filter instead of
 * the base class's image tint.
 */
package com.prisario.deepcleanmodel.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.LayoutRes;

public class SelmeVioItemViewTab extends SelmeVioItemView {

    public SelmeVioItemViewTab(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.deep_clean_item_tab;
    }

    @Override
    protected void setIconColor(int iconColor) {
        // Runs from the base constructor after iconView has been looked up, so the tab layout must
        // contain that view. SRC_IN keeps the icon's shape and replaces its colours.
        iconView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
    }
}
