package com.prisario.photoeditor.view.editor.curve;

import android.content.Context;
import android.util.AttributeSet;

import com.lfj.common.view.radio.RadioTextView;

/** A channel button of the tone-curve panel: a checkable label, as the common radio text. */
public class ColorAdjustButton extends RadioTextView {

    public ColorAdjustButton(Context context) {
        super(context);
    }

    public ColorAdjustButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
