/*
 * Eases from 0 up to 1 at half progress and back down: v=0 gives 0, v=0.5 gives 1, v=1 gives 0.
 */
package app.ui.animation;

import android.view.animation.Interpolator;

public class CosineInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float value) {
        return (float) Math.cos((1.0f + 2.0f * value) * Math.PI) / 2.0f + 0.5f;
    }
}
