package com.prisario.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A thumbnail that shrinks inside its frame while it is selected.
 */
public class ScaleAnimImageView extends AppCompatImageView {

    private static final float SELECTED_SCALE = 0.85f;

    public ScaleAnimImageView(Context context) {
        super(context);
    }

    public ScaleAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Scales to the selected or normal size, animated or at once. */
    public void startScale(View frame, boolean selected, boolean animate) {
        float scale = selected ? SELECTED_SCALE : 1f;
        animate().cancel();
        if (animate) {
            animate().scaleX(scale).scaleY(scale).setDuration(200).start();
        } else {
            setScaleX(scale);
            setScaleY(scale);
        }
    }
}
