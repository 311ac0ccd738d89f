package com.prisario.photoeditor.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The "new" badge on a shop group uploaded in the last 30 days and not yet downloaded.
 */
public class NewTagView extends AppCompatTextView {

    public NewTagView(Context context) {
        super(context);
    }

    public NewTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
