/*
 * Selectable box that draws itself from two drawables sized to the whole view. A state-based
 * background switches between normal and selected images, and a foreground is drawn only while
 * selected and can be tinted by setSelectColor. The view bounds are cached on each size change for
 * use while drawing.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;

import androidx.core.graphics.drawable.DrawableCompat;

import app.res.DrawableRes;
import com.prisario.deepcleanmodel.view.SelectBox;

import util.ColorUtils;

public class EqualizerToggleButton extends SelectBox {
    private Rect bounds = new Rect();
    private Drawable backgroundDrawable;
    private Drawable foregroundDrawable;
    private ColorFilter colorFilter;

    public EqualizerToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundDrawable = ColorUtils.createStateDrawable(getContext(), new int[]{DrawableRes.equalizerToggleNormal, DrawableRes.equalizerToggleSelected});
        foregroundDrawable = DrawableCompat.wrap(getResources().getDrawable(DrawableRes.equalizerToggleForeground));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The foreground appears only in the selected state, tinted with the last color set, if
        // any.
        if (isSelected() && foregroundDrawable != null) {
            if (colorFilter != null)
                foregroundDrawable.setColorFilter(colorFilter);
            foregroundDrawable.setBounds(bounds);
            foregroundDrawable.draw(canvas);
        }
        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(bounds);
            // The state array is set on every draw so the background always matches the current
            // selection.
            backgroundDrawable.setState(isSelected() ? ColorUtils.STATE_SELECTED : ColorUtils.STATE_NORMAL);

            backgroundDrawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
    }

    public void setSelectColor(int color) {
        Log.e("EqualizerToggleButton", "setSelectColor:" + color);
        // LightingColorFilter multiplies each channel by the given color and adds 1, which tints
        // the foreground. postInvalidate lets this be called off the UI thread.
        colorFilter = new LightingColorFilter(color, 1);
        postInvalidate();
    }
}
