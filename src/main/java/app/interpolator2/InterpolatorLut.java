/*
 * Interpolator that maps progress through a table of evenly spaced samples and clamps input
 * outside (0, 1) to exactly 0 or 1.
 */
package app.interpolator2;

import android.view.animation.Interpolator;

public class InterpolatorLut implements Interpolator {

    private final float[] values;
    private final float step;

    public InterpolatorLut(float[] values) {
        this.values = values;
        // Needs at least two values; step is the x spacing between them, e.g. five values give
        // 0.25.
        this.step = 1.0f / (values.length - 1);
    }

    @Override
    public float getInterpolation(float x) {
        if (x >= 1.0f) {
            return 1.0f;
        } else if (x <= 0.0f) {
            return 0.0f;
        } else {
            // Linear interpolation between the two nearest table entries
            int startIndex = Math.min((int) ((values.length - 1) * x), values.length - 2);
            // With five values and x = 0.6, startIndex is 2 and the fraction is (0.6 − 0.5) / 0.25
            // = 0.4; the min keeps startIndex + 1 in range.
            return values[startIndex] + ((x - startIndex * step) / step) * (values[startIndex + 1] - values[startIndex]);
        }
    }
}
