package app.animation;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {
    private final float period;

    public ElasticInterpolator(float period) {
        this.period = period;
    }

    // Elastic ease-out curve: a decaying sine wave settling at 1.
    @Override
    public float getInterpolation(float input) {
        // With period 0.4 the sine completes a cycle every 0.4 of input; at input 0 the result is
        // 1 - 1 = 0 and near input 1 it is about 1.
        return (float) (Math.pow(2, -10 * input) * Math.sin((input - period / 4) * (2 * Math.PI) / period) + 1);
    }
}
