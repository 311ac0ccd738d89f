/*
 * Four dot images that show how many digits have been typed: dots up to the given length are
 * filled and the rest are empty. reset also re-enables the linked keypad.
 */
package com.prisario.gallery.view.lock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.res.DrawableRes;
import app.res.IdRes;
import app.resources.LayoutRes;

public class NumberPwdView extends LinearLayout {
    private final int[] dotIds = {
            IdRes.pwd_dot_1, IdRes.pwd_dot_2, IdRes.pwd_dot_3, IdRes.pwd_dot_4
    };
    private NumberLockView lockView;

    public NumberPwdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPwdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), LayoutRes.number_pwd_view, this);
        setOrientation(HORIZONTAL);
    }

    public void updateDots(int length) {
        ImageView iv;
        for (int i = 0; i < dotIds.length; i++) {
            try {
                iv = findViewById(dotIds[i]);
                // For example, length 2 fills dots 0 and 1. Zero or less leaves every dot empty,
                // and more than 4 fills all of them; any exception for a single dot is ignored.
                if (i <= length - 1) {
                    iv.setImageResource(DrawableRes.ic_pwd_dot_filled);
                } else {
                    iv.setImageResource(DrawableRes.ic_pwd_dot_empty);
                }
            } catch (Exception ignored) { }
        }
    }

    public void reset() {
        // Without a linked keypad, reset does nothing, not even emptying the dots. The keypad's
        // digits are never cleared here.
        if (lockView != null) {
            lockView.setCanClick(true);
            updateDots(0);
        }
    }

    public void setLockView(NumberLockView lockView) {
        this.lockView = lockView;
    }
}
