package com.lfj.common.view.radio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import callbacks.PositionCallback;
import callbacks.SelectionListener;

/**
 * Written from its callers: the "com.lfj" common view library's radio group: a row of
 * RadioTextViews of which one is checked (the first, until one is tapped); the listener hears of
 * each change with the index of the checked child, and the group as the callback that checks
 * another index.
 */
public class RadioCustomGroup extends LinearLayout implements PositionCallback, View.OnClickListener {
    private SelectionListener listener;

    public RadioCustomGroup(Context context) {
        super(context);
    }

    public RadioCustomGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        boolean anyChecked = false;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RadioTextView) {
                getChildAt(i).setOnClickListener(this);
                anyChecked |= ((RadioTextView) getChildAt(i)).isChecked();
            }
        }
        if (!anyChecked && getChildCount() > 0 && getChildAt(0) instanceof RadioTextView) {
            ((RadioTextView) getChildAt(0)).setChecked(true);
        }
    }

    @Override
    public void onClick(View view) {
        int index = indexOfChild(view);
        if (!((RadioTextView) view).isChecked()) {
            onIndexChanged(index);
        }
    }

    @Override
    public void onIndexChanged(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RadioTextView) {
                ((RadioTextView) getChildAt(i)).setChecked(i == position);
            }
        }
        if (listener != null) {
            listener.onSelectionChanged(this, position);
        }
    }
}
