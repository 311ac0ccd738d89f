/*
 * Image view that draws as usual but catches any RuntimeException thrown while drawing, such as
 * one from a recycled bitmap. It logs the exception and leaves that frame without the image
 * instead of letting the error end the app.
 */
package com.android.ijoysoftlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import util.Logger;

/**
 * AppCompatImageView that skips a frame instead of crashing when its bitmap was recycled under it.
 */
public class FixAppCompatImageView extends AppCompatImageView {

    public FixAppCompatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixAppCompatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (RuntimeException e) {
            Logger.e("FixAppCompatImageView", e);
        }
    }
}
