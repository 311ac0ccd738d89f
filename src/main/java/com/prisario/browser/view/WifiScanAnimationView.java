/*
 * Inflates a two-icon layout and spins the icons in opposite directions without end.
 * startAnimations creates and starts both animators, and cancelAnimations ends whichever have been
 * created.
 */
package com.prisario.browser.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.browser.R;

public class WifiScanAnimationView extends RelativeLayout {

    private AppCompatImageView innerIcon;
    private AppCompatImageView outerIcon;
    private ObjectAnimator outerAnimator;
    private ObjectAnimator innerAnimator;

    public WifiScanAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WifiScanAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_wifi_scan_animation, this);
        innerIcon = findViewById(R.id.inner_icon);
        outerIcon = findViewById(R.id.outer_radar);
    }

    public void cancelAnimations() {
        if (innerAnimator != null) {
            // end() stops each animator at its final rotation of ±720°, a whole number of turns,
            // so the icons rest at their starting angle.
            innerAnimator.end();
        }
        if (outerAnimator != null) {
            outerAnimator.end();
        }
    }

    public void startAnimations() {
        // Inner icon: -720° over 10s, which is 72° per second counter-clockwise, repeating forever
        // at a constant speed.
        innerAnimator = ObjectAnimator.ofFloat(innerIcon, "rotation", 0f, -720f);
        innerAnimator.setDuration(10000);
        innerAnimator.setInterpolator(new LinearInterpolator());
        innerAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        innerAnimator.start();

        // Outer icon: 720° over 2s, which is 360° per second clockwise, five times faster than the
        // inner icon.
        outerAnimator = ObjectAnimator.ofFloat(outerIcon, "rotation", 0f, 720f);
        outerAnimator.setDuration(2000);
        outerAnimator.setInterpolator(new LinearInterpolator());
        outerAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        outerAnimator.start();
    }
}
