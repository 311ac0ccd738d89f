/*
 * Shows either a switch or an image in one frame, choosing once at construction from a device
 * mode, and keeps both in step through one selected flag. setSelected and setChecked both go
 * through setSelectedWithAnimation, which updates the field, the switch's checked state and the
 * image's selected state together. Clickability set on the container is copied to both children
 * until a click listener is attached.
 */
package com.android.ijoysoftlib.view;

import res.DrawableIds;
import app.resources.ViewIds;
import app.res.LayoutIds;
import res.FastScrollStyleable;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import app.util.DeviceUtil;

import com.prisario.view.button.SwitchButton;

public class SwitchContainer extends FrameLayout {
    // mode 0、1、2 显示switchButton
    // mode 3 显示图片
    private final SwitchButton switchButton;
    private final AppCompatImageView imageView;

    private boolean selected = false;

    public SwitchContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, LayoutIds.switchContainer, this);

        switchButton = findViewById(ViewIds.switchButton);
        imageView = findViewById(ViewIds.switchImage);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, FastScrollStyleable.SwitchContainer);
        // A resource id of 0 means the icon attribute was not set, and case 3 then falls back to
        // the default select icon.
        int drawable = typedArray.getResourceId(FastScrollStyleable.SwitchContainer_icon, 0);
        typedArray.recycle();

        // isClickable() here reflects the clickable attribute that the superclass constructor has
        // already applied.
        switchButton.setClickable(isClickable());
        imageView.setClickable(isClickable());

        int mode = DeviceUtil.getModeFor(context);
        // A mode outside 0 to 3 matches no case and leaves both children as the inflated layout
        // set them.
        switch (mode) {
            case 0:
            case 1:
            case 2:
                switchButton.setVisibility(VISIBLE);
                imageView.setVisibility(GONE);
                break;
            case 3:
                switchButton.setVisibility(GONE);
                imageView.setVisibility(VISIBLE);
                if (drawable != 0) {
                    imageView.setImageResource(drawable);
                } else {
                    imageView.setImageResource(DrawableIds.selectIcon);
                }
                break;
        }
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        setSelectedWithAnimation(selected, false);
    }

    public void setChecked(boolean checked) {
        setSelectedWithAnimation(checked, false);
    }

    public void setSelectedWithAnimation(boolean selected, boolean animation) {
        this.selected = selected;
        switchButton.setChecked(selected, animation);
        imageView.setSelected(isSelected());
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        switchButton.setClickable(clickable);
        imageView.setClickable(clickable);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The superclass call can make the container clickable through the overridden
        // setClickable, which also makes the children clickable. The two lines after it run last
        // and switch the children off, so taps reach this listener.
        super.setOnClickListener(l);
        switchButton.setClickable(false);
        imageView.setClickable(false);
    }
}
