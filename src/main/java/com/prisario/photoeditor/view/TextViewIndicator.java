package com.prisario.photoeditor.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A label over a part of a scrolling list (the text style panel's colour halves); it shows
 * selected while its part is in view, and a tap scrolls to its part.
 */
public class TextViewIndicator extends AppCompatTextView {

    public TextViewIndicator(Context context) {
        super(context);
    }

    public TextViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
