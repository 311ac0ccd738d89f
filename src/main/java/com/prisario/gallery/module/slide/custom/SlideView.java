/*
 * Runs a slideshow over a rotating list of image views: the view at position 0 plays an
 * out-animation while the view at position 1 plays an in-animation. Only the in-animations report
 * to this view as their listener. Their start reveals the incoming view, and their end calls
 * nextSlide, which moves the outgoing view to the back, hides it, loads the next entity into it
 * and starts the next pair after 1000 ms while running is true. Mode 0 picks one of five animation
 * pairs at random for each step, while other modes reuse one fixed pair. Every animation lasts
 * AppFlags.gridColumns seconds.
 */
package com.prisario.gallery.module.slide.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.gallery.ui.AppFlags;

import com.prisario.gallery.entity.ImageEntity;

import advert.AnimIds;

import app.slide.anim.SlideInAnim;
import app.slide.anim.ZoomInAnim;
import app.slide.anim.SlideOutAnim;
import app.slide.anim.ZoomOutAnim;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.image.ImageLoader;

public class SlideView extends RelativeLayout implements Animation.AnimationListener {

    /**
     * The single pair used by modes other than 0, built on first use.
     */
    private Animation inAnim, outAnim;
    private List<ImageEntity> entities;
    /**
     * Position of the next entity to load; after a load it points one past the loaded image.
     */
    private int index;
    private int count, animIndex;
    /**
     * Position 0 is the outgoing view and position 1 the incoming one; nextSlide rotates the list.
     */
    private List<ImageView> views;
    private List<Animation> outAnimations, inAnimations;
    /**
     * Time the latest in-animation started, read by getImageIndex.
     */
    private long lastAnimStart = 0;
    private Random random;

    private int animMode;
    private boolean running;

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The wrap check comes before get, so an index equal to count loads entity 0.
     */
    private void loadNextImage(ImageView imageView) {
        if (index >= count) {
            index = 0;
        }
        ImageEntity entity = entities.get(index);
        ImageLoader.loadRotated(getContext(), entity, imageView);
        index++;
    }

    private void chooseRandomAnim() {
        if (animMode == 0) {
            if (random == null) {
                random = new Random();
            }
            // The bound of 5 matches the five animations in each list built for mode 0.
            animIndex = random.nextInt(5);
        }
    }

    private void nextSlide() {
        ImageView firstView = views.get(0);
        // Hidden at alpha 0 until a later onAnimationStart shows it as the incoming view.
        firstView.setAlpha(0f);
        firstView.clearAnimation();
        views.remove(firstView);
        views.add(firstView);
        loadNextImage(firstView);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startAnimations();
            }
        }, 1000);
    }

    private void startAnimations() {
        // With running false, no new animation starts, so no further onAnimationEnd arrives and
        // the chain stops.
        if (running) {
            ImageView firstView = views.get(0);
            firstView.setAlpha(1f);
            firstView.clearAnimation();
            ImageView secondView = views.get(1);
            secondView.clearAnimation();
            chooseRandomAnim();
            firstView.startAnimation(getOutAnim());
            secondView.startAnimation(getInAnim());
        }
    }

    public ImageEntity getImageIndex() {
        // Steps back 2 from index once more than half the animation time has passed since the last
        // start, and steps back 3 before that. With gridColumns 4 the threshold is 2000 ms. With
        // count 5 and index 1, a step of 3 gives -2, which wraps to 3.
        int step = System.currentTimeMillis() - lastAnimStart > AppFlags.gridColumns * 1000L / 2 ? 2 : 3;
        int dex = index - step;
        while (dex < 0) {
            dex += count;
        }
        return entities.get(dex);
    }

    public Animation getInAnim() {
        // Mode 0 builds all five in-animations once, each with the same duration and this view as
        // listener, and returns the one at animIndex; modes 1 and unknown values fall to the
        // default pair.
        if (animMode == 0) {
            if (inAnimations == null) {
                inAnimations = new ArrayList<>();
                long duration = AppFlags.gridColumns * 1000L;
                inAnimations.add(AnimationUtils.loadAnimation(getContext(), AnimIds.inDefault));
                inAnimations.add(AnimationUtils.loadAnimation(getContext(), AnimIds.inMode2));
                inAnimations.add(new SlideInAnim());
                inAnimations.add(new ZoomInAnim());
                inAnimations.add(AnimationUtils.loadAnimation(getContext(), AnimIds.inMode5));
                for (Animation animation : inAnimations) {
                    animation.setDuration(duration);
                    animation.setAnimationListener(this);
                }
            }
            return inAnimations.get(animIndex);
        } else {
            if (inAnim == null) {
                switch (animMode) {
                    case 2:
                        inAnim = AnimationUtils.loadAnimation(getContext(), AnimIds.inMode2);
                        break;
                    case 3:
                        inAnim = new SlideInAnim();
                        break;
                    case 4:
                        inAnim = new ZoomInAnim();
                        break;
                    case 5:
                        inAnim = AnimationUtils.loadAnimation(getContext(), AnimIds.inMode5);
                        break;
                    default:
                        inAnim = AnimationUtils.loadAnimation(getContext(), AnimIds.inDefault);
                        break;
                }
                inAnim.setDuration(AppFlags.gridColumns * 1000L);
                inAnim.setAnimationListener(this);
            }
            return inAnim;
        }
    }

    public Animation getOutAnim() {
        if (animMode == 0) {
            if (outAnimations == null) {
                outAnimations = new ArrayList<>();
                long duration = AppFlags.gridColumns * 1000L;
                outAnimations.add(AnimationUtils.loadAnimation(getContext(), AnimIds.outDefault));
                outAnimations.add(AnimationUtils.loadAnimation(getContext(), AnimIds.outMode2));
                outAnimations.add(new SlideOutAnim());
                outAnimations.add(new ZoomOutAnim());
                outAnimations.add(AnimationUtils.loadAnimation(getContext(), AnimIds.outMode5));
                // Out-animations get the same duration but no listener, so start and end callbacks
                // come only from the in-animation.
                for (Animation animation : outAnimations) {
                    animation.setDuration(duration);
                }
            }
            return outAnimations.get(animIndex);
        } else {
            if (outAnim == null) {
                switch (animMode) {
                    case 2:
                        outAnim = AnimationUtils.loadAnimation(getContext(), AnimIds.outMode2);
                        break;
                    case 3:
                        outAnim = new SlideOutAnim();
                        break;
                    case 4:
                        outAnim = new ZoomOutAnim();
                        break;
                    case 5:
                        outAnim = AnimationUtils.loadAnimation(getContext(), AnimIds.outMode5);
                        break;
                    default:
                        outAnim = AnimationUtils.loadAnimation(getContext(), AnimIds.outDefault);
                        break;
                }
                outAnim.setDuration(AppFlags.gridColumns * 1000L);
            }
            return outAnim;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Records the start time for getImageIndex and reveals the incoming view that nextSlide
        // left at alpha 0.
        lastAnimStart = System.currentTimeMillis();
        views.get(1).setAlpha(1f);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        nextSlide();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
