/*
 * Builds a vertical, centered stack of an optional icon above an optional label. Both come from
 * two resource-id attributes read once in the constructor. Each child is created only when its
 * attribute is present, so later setImage and setText calls act only on children that exist. Both
 * children copy the tag this layout holds at construction time.
 */
package com.prisario.mediaplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.resources.StyleableIds;

import app.util2.DensityUtils;

public class PlaySettingItemView extends LinearLayout {
    private int imageResId;
    private int textResId;
    private AppCompatImageView imageView;
    private TextView textView;

    public PlaySettingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaySettingItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = getResources().obtainAttributes(attrs, StyleableIds.playSettingItemView);
        // -1 marks a missing attribute, and initViews tests for it, so an item may show only an
        // icon, only a label, or nothing.
        imageResId = typedArray.getResourceId(StyleableIds.playSettingItemViewImage, -1);
        textResId = typedArray.getResourceId(StyleableIds.playSettingItemViewText, -1);
        typedArray.recycle();

        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        if (imageResId != -1) {
            imageView = new AppCompatImageView(context);

            // The 40dp box with 8dp padding on every side leaves 24dp for the image itself.
            int itemImageSize = DensityUtils.dp2px(context, 40);
            int itemImagePadding = DensityUtils.dp2px(context, 8);
            LayoutParams imageLayoutParams = new LayoutParams(itemImageSize, itemImageSize);
            imageView.setPadding(itemImagePadding, itemImagePadding, itemImagePadding, itemImagePadding);

            imageView.setLayoutParams(imageLayoutParams);
            imageView.setTag(getTag());
            imageView.setImageResource(imageResId);
            addView(imageView);
        }
        if (textResId != -1) {
            textView = new TextView(context);
            LayoutParams textLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(textLayoutParams);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            textView.setTag(getTag());
            textView.setText(textResId);
            addView(textView);
        }
    }

    /**
     * Takes effect only if the image attribute was set in XML; otherwise imageView is null and the
     * call is ignored.
     */
    public void setImage(int resId) {
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    /**
     * Ignored when no text attribute was given, since textView is then null.
     */
    public void setText(int resText) {
        if (textView != null) {
            textView.setText(resText);
        }
    }
}
