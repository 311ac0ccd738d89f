package interpolator;

import android.view.animation.PathInterpolator;

/**
 * Ease-in-out curve (slow start, fast middle, slow end) of the loading spinner's arc.
 */
public class EaseInterpolator extends PathInterpolator {

    public EaseInterpolator() {
        super(0.4f, 0f, 0.2f, 1f);
    }
}
