/*
 * Abstract View that fixes the calls a size-based progress view must answer: progress from a size
 * and a total, the stroke width, and a visibility setter that may override the requested value. It
 * draws nothing itself.
 */
package com.prisario.deepcleanmodel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class SelmeVioProgressBase extends View {
    public SelmeVioProgressBase(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelmeVioProgressBase(
        @NonNull Context context,
        @Nullable AttributeSet attrs,
        int defStyleAttr
    ) { super(context, attrs, defStyleAttr); }

    public abstract void setProgress(long size, long all, boolean animated);

    public abstract void setLineSize(int size);

    public abstract void setVisibilityEx(int visibility);
}
