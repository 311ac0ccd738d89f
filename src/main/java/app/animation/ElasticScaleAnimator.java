/*
 * Plays one shared scale-up animation on views: a lazily created singleton holds a single
 * ScaleAnimation that grows a view from half size to full size about its own center over one
 * second, eased by the elastic curve.
 */
package app.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class ElasticScaleAnimator {
    private static volatile ElasticScaleAnimator instance;
    private final ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);

    private ElasticScaleAnimator() {
        scaleAnimation.setDuration(1000);
        scaleAnimation.setInterpolator(new ElasticInterpolator(0.4f));
        scaleAnimation.setRepeatMode(Animation.REVERSE);
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    public static ElasticScaleAnimator getInstance() {
        if (instance == null) {
            synchronized (ElasticScaleAnimator.class) {
                if (instance == null) {
                    instance = new ElasticScaleAnimator();
                }
            }
        }
        return instance;
    }

    public void animate(View view) {
        // Cancels whatever animation the view is running before the shared instance is attached.
        view.clearAnimation();
        view.startAnimation(scaleAnimation);
    }
}
