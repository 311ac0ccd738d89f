/*
 * Plays a tap animation on demand: the view shrinks to 0.92 of its size over 120 ms, then grows
 * back to full size over another 120 ms. The four other public methods only call
 * startClickAnimation.
 */
package com.prisario.gallery.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Thumbnail that shrinks a little and springs back when tapped.
 */
public class ClickAnimImageView extends AppCompatImageView {

    private static final float PRESSED_SCALE = 0.92f;
    private static final long DURATION = 120;

    public ClickAnimImageView(Context context) {
        super(context);
    }

    public ClickAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickAnimImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startClickAnimation() {
        // Cancelling and resetting to full scale first makes a quick second tap start over from
        // full size rather than from a half-shrunk state.
        animate().cancel();
        setScaleX(1f);
        setScaleY(1f);
        animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(DURATION)
                .withEndAction(() -> animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start())
                .start();
    }

    public void startClickAnim() {
        startClickAnimation();
    }

    public void playClickAnim() {
        startClickAnimation();
    }

    public void playClickAnimation() {
        startClickAnimation();
    }

    public void animateClick() {
        startClickAnimation();
    }
}
