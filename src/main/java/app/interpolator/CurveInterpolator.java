/*
 * Animation interpolator that maps input from 0 to 1 onto a curve whose key values are spaced
 * evenly along the input, joining neighbouring keys with straight lines.
 */
package app.interpolator;

import android.view.animation.Interpolator;

public class CurveInterpolator implements Interpolator {

    private final float[] keyValues;
    private final float step;

    public CurveInterpolator(float[] keyValues) {
        this.keyValues = keyValues;
        step = 1.0f / (keyValues.length - 1);
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1) {
            return 1;
        }
        if (input <= 0) {
            return 0;
        }
        // linear interpolation between the two neighbouring key values
        int index = (int) (input * (keyValues.length - 1));
        // Keeps index + 1 inside the array even if float rounding pushes the product up to the
        // last index.
        index = Math.min(index, keyValues.length - 2);
        float start = step * index;
        float v0 = keyValues[index];
        float v1 = keyValues[index + 1];
        // With keys {0, 0.5, 1} the step is 0.5, so input 0.75 gives index 1, start 0.5 and 0.5 +
        // 0.25 / 0.5 * 0.5 = 0.75.
        return v0 + (input - start) / step * (v1 - v0);
    }
}
