/*
 * Holds the picture view and centres it by rewriting its layout gravity; getParentView hands the
 * same view back.
 */
package com.prisario.photoeditor.view.collage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The area the picture is shown in; the picture view is centred in it.
 */
public class CollageSpaceView extends FrameLayout {
    private View parentView;

    public CollageSpaceView(Context context) {
        super(context);
    }

    public CollageSpaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParentView(View parentView) {
        this.parentView = parentView;
        // The view must already carry FrameLayout layout params, so it has to sit in a FrameLayout
        // before this call; otherwise the cast fails or the params are null.
        LayoutParams params = (LayoutParams) parentView.getLayoutParams();
        params.gravity = Gravity.CENTER;
        parentView.setLayoutParams(params);
    }

    public View getParentView() {
        return parentView;
    }
}
