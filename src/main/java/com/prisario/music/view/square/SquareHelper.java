package com.prisario.music.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Measuring for the square layouts: the side is the measured width, as in SquareCardView.
 */
public class SquareHelper {

    public interface Measurer {
        /**
         * Returns the width and height measure specs for a view measured at width x height.
         */
        int[] measure(int width, int height);
    }

    public static Measurer create(Context context, AttributeSet attrs) {
        return (width, height) -> new int[]{
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)};
    }
}
