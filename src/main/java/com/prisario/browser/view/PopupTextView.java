/*
 * A text view that carries a string resource id alongside its text, for callers to store and read
 * back.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class PopupTextView extends AppCompatTextView {
    /**
     * Defaults to 0 until it is set. The view itself never reads this value, so it does not change
     * the displayed text.
     */
    private int textResId;

    public PopupTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopupTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getTextResId() {
        return textResId;
    }

    public void setTextResId(int textResId) {
        this.textResId = textResId;
    }
}
