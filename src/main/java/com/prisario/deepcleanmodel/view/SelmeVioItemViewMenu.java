/*
 * Only the inflated layout differs from SelmeVioItemView. It is requested from the base
 * constructor through getLayoutId, so it must hold the ids the base looks up, or those views stay
 * null.
 */
package com.prisario.deepcleanmodel.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.LayoutRes;

/**
 * Same card as SelmeVioItemView, with a different layout.
 */
public class SelmeVioItemViewMenu extends SelmeVioItemView {

    public SelmeVioItemViewMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.deep_clean_item_menu;
    }
}
