package measure;

import android.content.Context;
import android.util.AttributeSet;

import com.prisario.gallery.view.square.SquareSizerFactory;

/**
 * Measuring for the com.android.ijoysoftlib square views: the SquareLayout attributes (mode,
 * ratio) pick the sizer, as for the gallery's square views.
 */
public class SquareUtils {

    public interface SquareCalculator {
        /** Returns the width and height measure specs for a view measured at width x height. */
        int[] calculate(int width, int height);
    }

    public static SquareCalculator obtain(Context context, AttributeSet attrs) {
        final SquareSizerFactory.SquareSizer sizer = SquareSizerFactory.fromAttributes(context, attrs);
        return sizer::measure;
    }
}
