package com.prisario.browser.view.square;

import android.content.Context;
import android.util.AttributeSet;

import com.prisario.gallery.view.square.SquareSizerFactory;

/**
 * The ratio of a browser square view, read from its SquareLayout attributes (mode, ratio) the way
 * the gallery's square views read them.
 */
public class AspectRatioFactory {

    public static AspectRatio create(Context context, AttributeSet attrs) {
        final SquareSizerFactory.SquareSizer sizer = SquareSizerFactory.fromAttributes(context, attrs);
        return new AspectRatio() {
            @Override
            public int[] adjust(int width, int height) {
                return sizer.measure(width, height);
            }
        };
    }
}
