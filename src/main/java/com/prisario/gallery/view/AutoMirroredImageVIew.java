/*
 * Image view that mirrors itself horizontally when RegionUtil reports a right-to-left context,
 * checked again on every attach to a window.
 */
package com.prisario.gallery.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import util.RegionUtil;

public class AutoMirroredImageVIew extends AppCompatImageView {

    public AutoMirroredImageVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoMirroredImageVIew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A scale of -1 flips the image around the view's pivot. Setting it back to 1 undoes a flip
     * left over from an earlier attach.
     */
    private void updateMirror() {
        if (RegionUtil.isRtl(getContext())) {
            setScaleX(-1.0f);
        } else {
            setScaleX(1.0f);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateMirror();
    }
}
