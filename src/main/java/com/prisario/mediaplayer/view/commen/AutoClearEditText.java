/*
 * Shows a clear icon at the right end of the field while it has text, and empties the text when a
 * press starts on the icon and then lifts. The constructor reserves room for the icon in the right
 * padding, onSizeChanged places it, and setTextColor tints it as a faded copy of the text colour.
 * Without a clearDrawable attribute it behaves as a plain edit text.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import res.DrawableCache;

import app.resources.StyleableIds;

public class AutoClearEditText extends AppCompatEditText {

    private Drawable clearDrawable;
    private int clearIconSize;
    private int clearSpacing;
    private int clearMarginEnd;
    private boolean touchingClear;

    public AutoClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = getResources().obtainAttributes(attrs, StyleableIds.AutoClearEditText);
        int resId = ta.getResourceId(StyleableIds.AutoClearEditText_clearDrawable, 0);
        clearIconSize = ta.getDimensionPixelOffset(StyleableIds.AutoClearEditText_clearIconSize, 0);
        clearSpacing = ta.getDimensionPixelOffset(StyleableIds.AutoClearEditText_clearSpacing, 0);
        clearMarginEnd = ta.getDimensionPixelOffset(StyleableIds.AutoClearEditText_clearMarginEnd, 0);
        ta.recycle();

        if (resId != 0) {
            clearDrawable = DrawableCache.loadDrawable(context, resId);
        }

        if (clearDrawable != null) {
            // Wrapped so DrawableCompat.setTint in setTextColor can tint it.
            clearDrawable = DrawableCompat.wrap(clearDrawable);
            clearDrawable.setBounds(0, 0, clearIconSize, clearIconSize);
            // From here clearMarginEnd counts from the view edge and includes the original right
            // padding, e.g. padding 8, margin 4, icon 24 and spacing 6 give clearMarginEnd 12 and
            // a new right padding of 42, so text stops 6 px before the icon.
            clearMarginEnd = clearMarginEnd + getPaddingRight();
            setPadding(getPaddingLeft(), getPaddingTop(), clearMarginEnd + clearIconSize + clearSpacing, getPaddingBottom());
        }
    }

    private void clearText() {
        setText("");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (clearDrawable != null) {
            CharSequence text = getText();
            if (text != null && text.length() != 0) {
                canvas.save();
                // The canvas arrives scrolled with the text content, so translating by the scroll
                // offset keeps the icon fixed in view coordinates.
                canvas.translate(getScrollX(), getScrollY());
                clearDrawable.draw(canvas);
                canvas.restore();
            }
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (clearDrawable != null) {
            // Icon's right edge sits clearMarginEnd from the view edge, vertically centred within
            // the padded area, keeping the size set in the constructor.
            int left = w - clearMarginEnd - clearIconSize;
            int top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - clearIconSize) / 2;
            clearDrawable.setBounds(left, top, left + clearIconSize, top + clearIconSize);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (clearDrawable != null) {
                // Bounds are in view coordinates, the same space as the event position.
                touchingClear = clearDrawable.getBounds().contains((int) event.getX(), (int) event.getY());
            } else {
                touchingClear = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (touchingClear) {
                clearText();
            }
        }
        // While the press started on the icon every event is consumed and kept from the text
        // handling, so the caret and selection do not move.
        return touchingClear || super.onTouchEvent(event);
    }

    @Override
    public void setTextColor(int color) {
        if (clearDrawable != null) {
            // An alpha of 102 out of 255 gives the icon about 40 % of the new text colour's
            // opacity.
            DrawableCompat.setTint(clearDrawable, ColorUtils.setAlphaComponent(color, 102));
        }
        super.setTextColor(color);
    }
}
