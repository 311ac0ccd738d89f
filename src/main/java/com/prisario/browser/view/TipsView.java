/*
 * A text view whose setVisible fades it in or out over 300ms instead of switching visibility at
 * once. Any request other than VISIBLE runs the fade-out, and the view always ends up GONE
 * afterwards.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatTextView;

public class TipsView extends AppCompatTextView {

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVisible(int visibility) {
        // A request equal to the current visibility does nothing, so repeated calls don't restart
        // the fade.
        if (visibility == getVisibility())
            return;
        if (visibility == VISIBLE) {
            // 渐显动画
            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
            alphaAnimation.setDuration(300);
            setAnimation(alphaAnimation);
            startAnimation(alphaAnimation);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The view becomes visible when the fade-in starts, so the alpha ramp from 0
                    // is seen on screen.
                    setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            // 渐隐动画
            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
            // INVISIBLE and GONE both take this branch; the view stays visible during the fade and
            // becomes GONE only at the end. If it is already GONE, asking for INVISIBLE still runs
            // the fade and leaves it GONE.
            alphaAnimation.setDuration(300);
            setAnimation(alphaAnimation);
            startAnimation(alphaAnimation);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE is set here rather than the requested value, so an INVISIBLE request
                    // ends in GONE and the view gives up its layout space.
                    setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }
}
