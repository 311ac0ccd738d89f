/*
 * Animates a set of ball images that fly from just outside the view edges toward its center and
 * back. Each ball sits in a BallHolder with a shrink set (translate to center, scale 1 to 0.2,
 * fade out) and a grow set that reverses it. When either set's fade ends, it starts that same set
 * again, so each set loops once started; startAll starts only the shrink loops. onSizeChanged
 * stores the center, then randomizePositions places the balls and builds their translations from
 * it, and only then does startAll run, so the calls must keep this order.
 */
package com.prisario.deepcleanmodel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.res.DrawableRes;

public class BallTranslateView extends FrameLayout {

    private int ballCount = 16;
    /**
     * Sizes are raw pixels passed to LayoutParams and used in the margin and center math.
     */
    private int ballWidth = 150;
    private int ballHeight = 150;
    private List<BallHolder> balls = new ArrayList<>(ballCount);
    private Random random;
    private int centerX;
    private int centerY;


    class BallHolder {
        private AnimationSet shrinkSet;
        private AnimationSet growSet;
        private AnimationSet idleSet;

        private ImageView image;

        BallHolder(ImageView imageView, int index) {
            this.image = imageView;

            shrinkSet = new AnimationSet(true);
            shrinkSet.setInterpolator(new LinearInterpolator());
            // Each ball's sets wait index * 300 ms, so ball 3 starts 900 ms after startShrink, and
            // the wait repeats on every restart. The set's 400 ms duration and shared linear
            // interpolator apply to its three children.
            shrinkSet.setStartOffset(index * 300);
            shrinkSet.setDuration(400);

            growSet = new AnimationSet(true);
            growSet.setInterpolator(new LinearInterpolator());
            growSet.setStartOffset(index * 300);
            growSet.setDuration(400);

            idleSet = new AnimationSet(false);
            idleSet.setInterpolator(new LinearInterpolator());
            idleSet.setStartOffset(index * 30);
            idleSet.setDuration(300);
            idleSet.setFillAfter(true);
        }

        void setGrowAnimation(Animation animation) {
            Animation scale = new ScaleAnimation(0.2f, 1f, 0.2f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            Animation alpha = new AlphaAnimation(0, 1);
            // The first call adds scale, translate and fade; later calls replace those three in
            // place, keeping the set at three children with the translate at index 1.
            if (growSet.getAnimations().size() == 3) {
                growSet.getAnimations().set(0, scale);
                growSet.getAnimations().set(1, animation);
                growSet.getAnimations().set(2, alpha);
            } else {
                growSet.addAnimation(scale);
                growSet.addAnimation(animation);
                growSet.addAnimation(alpha);
            }

            // Each call brings a new fade and listener; the replaced fade and its listener drop
            // out of the set.
            alpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation arg0) {
                    startGrow();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        }

        void setShrinkAnimation(Animation animation) {
            Animation scale = new ScaleAnimation(1f, 0.2f, 1f, 0.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            Animation alpha = new AlphaAnimation(1, 0);
            if (shrinkSet.getAnimations().size() == 3) {
                shrinkSet.getAnimations().set(0, scale);
                shrinkSet.getAnimations().set(1, animation);
                shrinkSet.getAnimations().set(2, alpha);
            } else {
                shrinkSet.addAnimation(scale);
                shrinkSet.addAnimation(animation);
                shrinkSet.addAnimation(alpha);
            }
            alpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation arg0) {
                    startShrink();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });

        }

        void startGrow() {
            // Clearing first stops whatever set the image was running, so shrink and grow never
            // overlap on one ball.
            image.clearAnimation();
            image.startAnimation(growSet);
        }

        void startShrink() {
            image.clearAnimation();
            image.startAnimation(shrinkSet);
        }
    }

    public BallTranslateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < ballCount; i++) {
            ImageView imageView = new ImageView(getContext());
            LayoutParams params = new LayoutParams(ballWidth, ballHeight);
            imageView.setImageResource(DrawableRes.ball);
            imageView.setLayoutParams(params);
            addView(imageView);
            balls.add(new BallHolder(imageView, i));
        }
        random = new Random();
    }

    public void startAll() {
        for (BallHolder ball : balls) {
            ball.startShrink();
        }
    }

    public void randomizePositions() {
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams layoutparams = (LayoutParams) getChildAt(i).getLayoutParams();
            // Bounds fall to 1 when the view is smaller than a ball, because Random.nextInt needs
            // a positive bound.
            int heightBound = getHeight() - ballHeight;
            int widthBound = getWidth() - ballWidth;
            if (heightBound <= 0) heightBound = 1;
            if (widthBound <= 0) widthBound = 1;
            // Index mod 4 picks the edge: 0 left, 1 bottom, 2 right, 3 top. So index 4 starts to
            // the left of the view and index 5 below it, each ball sitting just outside that edge
            // at a random offset along it.
            if (i == 0 || (i >= 4 && i % 4 == 0)) {//左
                int h = random.nextInt(heightBound);
                layoutparams.setMargins(0 - ballWidth, h, 0, 0);
            } else if (i == 1 || (i > 4 && i % 4 == 1)) {//下
                int w = random.nextInt(widthBound);
                layoutparams.setMargins(w, getHeight(), 0, 0);
            } else if (i == 2 || (i > 4 && i % 4 == 2)) {//右
                int h = random.nextInt(heightBound);
                layoutparams.setMargins(getWidth(), h, 0, 0);
            } else {//上
                int w = random.nextInt(widthBound);
                layoutparams.setMargins(w, 0 - ballWidth, 0, 0);
            }
            // Deltas run from the ball's margin to the center. In a 1080 x 1920 view the center is
            // (465, 885), so a left ball at margin -150 moves 615 px right.
            Animation shrinkAnimation = new TranslateAnimation(0, (centerX - layoutparams.leftMargin), 0, (centerY - layoutparams.topMargin));
            Animation growAnimation = new TranslateAnimation((centerX - layoutparams.leftMargin), 0, (centerY - layoutparams.topMargin), 0);
            balls.get(i).setShrinkAnimation(shrinkAnimation);
            balls.get(i).setGrowAnimation(growAnimation);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The center is the top-left position that puts a ball in the middle, so the ball size is
        // subtracted before halving: (1080 - 150) / 2 = 465.
        centerX = (w - ballWidth) / 2;
        centerY = (h - ballWidth) / 2;
        randomizePositions();
        startAll();
    }
}
