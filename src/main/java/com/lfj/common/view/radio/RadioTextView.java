package com.lfj.common.view.radio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Written from its callers: the "com.lfj" common view library's radio text: a label that is one
 * choice of a RadioCustomGroup; it shows checked through the activated state.
 */
public class RadioTextView extends AppCompatTextView implements Checkable {
    private boolean checked;

    public RadioTextView(Context context) {
        super(context);
    }

    public RadioTextView(Context context, AttributeSet attrs) {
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
