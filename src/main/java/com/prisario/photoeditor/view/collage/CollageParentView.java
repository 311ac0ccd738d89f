package com.prisario.photoeditor.view.collage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The picture being composed (collage, drawing, stickers, frame stacked); it is what gets saved.
 */
public class CollageParentView extends FrameLayout {
    public CollageParentView(Context context) {
        super(context);
    }

    public CollageParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
