/*
 * Draws a row of dot views, one per page of a ViewPager adapter, and animates the dot for the
 * newly selected page while animating the previous one back. Construction reads size, margin,
 * animator and drawable attributes, then loads two animators: one for the selected dot and one for
 * deselection. The deselection animator is either a separate resource or the same animator run
 * through a reversing interpolator. setViewPager rebuilds the dots, registers this view as a page
 * listener and replays the pager's current page through onPageSelected. Page callbacks are
 * forwarded to an optional listener set through setOnPageChangeListener, which must be called
 * after setViewPager.
 */
package com.prisario.mediaplayer.view.commen;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import resources.AnimatorRes;
import app.res.DrawableRes;
import app.resources.StyleableIds;

public class CircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private Animator animationStart;
    private Animator animationEnd;
    private int indicatorWidth, indicatorHeight, indicatorMargin;
    /**
     * This is the default animator resource, used unless the layout supplies one.
     */
    private int animatorResId = AnimatorRes.indicator_animator;
    /**
     * The value -1 marks that no reverse animator was given, and init then plays the start
     * animator backwards instead.
     */
    private int animatorReverseResId = -1;
    private int selectedDrawableRes = DrawableRes.indicator_dot_initial;
    /**
     * This starts from selectedDrawableRes, so without attributes both states use the same
     * drawable.
     */
    private int unselectedDrawableRes = selectedDrawableRes;

    private ViewPager pager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * This is the index of the dot now shown as selected. onPageSelected reads it to find the dot
     * to deselect, so it must stay below the child count.
     */
    private int currentPosition = 0;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Attributes must be read before the animators load, because animatorResId and
        // animatorReverseResId come from them.
        initAttributes(context, attrs);

        animationStart = AnimatorInflater.loadAnimator(context, animatorResId);
        if (animatorReverseResId == -1) {
            // A second instance is loaded because one Animator targets one view at a time.
            // ReverseInterpolator makes it play backwards by mapping fraction 0 to 1 and 1 to 0.
            animationEnd = AnimatorInflater.loadAnimator(context, animatorResId);
            animationEnd.setInterpolator(new ReverseInterpolator());
        } else {
            animationEnd = AnimatorInflater.loadAnimator(context, animatorReverseResId);
        }
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.CircleIndicator);
            // The -1 default flags a missing attribute so the dp fallback below can apply.
            indicatorWidth = typedArray.getDimensionPixelSize(StyleableIds.CircleIndicator_indicatorWidth, -1);
            indicatorHeight = typedArray.getDimensionPixelSize(StyleableIds.CircleIndicator_indicatorHeight, -1);
            indicatorMargin = typedArray.getDimensionPixelSize(StyleableIds.CircleIndicator_indicatorMargin, -1);
            animatorResId = typedArray.getResourceId(StyleableIds.CircleIndicator_animator, AnimatorRes.indicator_animator); // Animator
            animatorReverseResId = typedArray.getResourceId(StyleableIds.CircleIndicator_animatorReverse, -1); // Animator
            // When attributes are present, an unspecified drawable falls back to indicator_dot
            // rather than to the field's initial value.
            selectedDrawableRes = typedArray.getResourceId(StyleableIds.CircleIndicator_drawableSelected, DrawableRes.indicator_dot);
            unselectedDrawableRes = typedArray.getResourceId(StyleableIds.CircleIndicator_drawableUnselected, DrawableRes.indicator_dot);
            typedArray.recycle();
        }

        // Each missing dimension defaults to 5dp, which is 10px at density 2.0.
        indicatorWidth = (indicatorWidth == -1) ? dp2px(5) : indicatorWidth;
        indicatorHeight = (indicatorHeight == -1) ? dp2px(5) : indicatorHeight;
        indicatorMargin = (indicatorMargin == -1) ? dp2px(5) : indicatorMargin;
    }

    public int dp2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel, so 5dp at
        // density 1.5 gives 7.5 + 0.5 = 8px.
        return (int) (dpValue * scale + 0.5f);
    }

    public void setIndicatorColor(int color) {
        for (int i = 0; i < getChildCount(); i++) {
            // With multiply 1, red and green are zeroed and only a tiny blue share survives before
            // the color is added, so each dot ends up essentially the given color. This tints only
            // the dots that exist now; dots rebuilt by setViewPager later are not tinted.
            getChildAt(i).getBackground().setColorFilter(new LightingColorFilter(1, color));
        }
    }

    public void setViewPager(ViewPager viewPager) {
        this.pager = viewPager;
        // The position is reset before rebuilding so that the first onPageSelected deselects dot
        // 0, which createIndicators draws as selected.
        this.currentPosition = 0;

        createIndicators(viewPager);
        pager.addOnPageChangeListener(this);
        // 主动刷新一次监吧听器
        if (getChildCount() > 0) {
            // This syncs the dots with a pager that may already be past page 0. It is skipped when
            // the adapter has no pages, because onPageSelected needs existing children.
            onPageSelected(viewPager.getCurrentItem());
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Create indicators
     */
    private void createIndicators(ViewPager viewPager) {
        removeAllViews();
        // The pager must already have an adapter.
        int count = viewPager.getAdapter().getCount();
        if (count <= 0) {
            return;
        }

        // The first dot starts selected to match currentPosition 0. The others run the deselect
        // animation so they rest in the unselected state.
        addIndicator(selectedDrawableRes, animationStart);
        for (int i = 1; i < count; i++) {
            addIndicator(unselectedDrawableRes, animationEnd);
        }
    }

    private void addIndicator(int backgroundRes, Animator animator) {
        // Ending a running animator jumps it to its final values on its old target before it is
        // retargeted to the new dot.
        if (animator.isRunning()) {
            animator.end();
        }
        View Indicator = new View(getContext());
        Indicator.setBackgroundResource(backgroundRes);
        // addView with a width and height creates LinearLayout params, so the cast below holds.
        addView(Indicator, indicatorWidth, indicatorHeight);
        LayoutParams params = (LayoutParams) Indicator.getLayoutParams();
        params.leftMargin = indicatorMargin;
        params.rightMargin = indicatorMargin;
        Indicator.setLayoutParams(params);

        animator.setTarget(Indicator);
        animator.start();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int selectPosition) {
        // The outer listener is notified before the dots change.
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(selectPosition);
        }

        // unselected -> selected
        if (animationEnd.isRunning()) {
            animationEnd.end();
        }
        if (animationStart.isRunning()) {
            animationStart.end();
        }
        // The old dot gets the unselected drawable and the reverse animation. If selectPosition
        // equals currentPosition, the same dot is deselected and then reselected, so it ends with
        // the selected drawable.
        View currentIndicator = getChildAt(currentPosition);
        currentIndicator.setBackgroundResource(unselectedDrawableRes);
        animationEnd.setTarget(currentIndicator);
        animationEnd.start();

        View selectedIndicator = getChildAt(selectPosition);
        selectedIndicator.setBackgroundResource(selectedDrawableRes);
        animationStart.setTarget(selectedIndicator);
        animationStart.start();

        currentPosition = selectPosition;
    }

    /**
     * 设置页面监听
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (pager == null) {
            // This throws when called before setViewPager, because there is no pager to register
            // with.
            throw new NullPointerException("can not find Viewpager , setViewPager first");
        }
        pageChangeListener = listener;
        pager.removeOnPageChangeListener(this);
        pager.addOnPageChangeListener(this);
    }

    private class ReverseInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float value) {
            // For values from 0 to 1 this is 1 - value. The abs keeps the result non-negative for
            // inputs above 1.
            return Math.abs(1.0f - value);
        }
    }
}
