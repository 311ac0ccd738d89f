package anim;

import android.view.animation.Interpolator;

/**
 * Fade curve of the fast-scroll bar: it stays almost opaque at first and drops off at the end.
 */
public class AlphaInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return input * input;
    }
}
