package com.prisario.photoeditor.view.editor.curve;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatTextView;

/** A channel button of the tone-curve panel; checked shows through the activated state. */
public class ColorAdjustButton extends AppCompatTextView implements Checkable {
    private boolean checked;

    public ColorAdjustButton(Context context) {
        super(context);
    }

    public ColorAdjustButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        setActivated(checked);
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
