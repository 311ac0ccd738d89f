package anim;

import android.view.animation.Interpolator;

/**
 * Ease in and out: slow start, fast middle, slow end.
 */
public class SmoothInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return (float) (Math.cos((input + 1) * Math.PI) / 2.0f) + 0.5f;
    }
}
