/*
 * Shows an animated loading spinner. The constructor builds a SpinnerRenderer, wraps it in a
 * LoadingDrawable and sets that as this image's drawable. The attach, detach and visibility
 * callbacks then start or stop the drawable, so it animates only while shown.
 */
package com.prisario.gallery.view.loadingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.loading.LoadingDrawable;
import app.loading.LoadingDrawableBase;

public class LoadingView extends AppCompatImageView {

    private SpinnerRenderer spinner;
    private LoadingDrawable renderer;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spinner = new SpinnerRenderer.Builder(context).build();
        setLoadingRenderer(spinner);
    }

    private void startAnimation() {
        if (renderer != null) {
            renderer.start();
        }
    }

    private void stopAnimation() {
        if (renderer != null) {
            renderer.stop();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Both must be VISIBLE: the view whose visibility changed, which may be an ancestor, and
        // this view itself; in any other case the animation stops.
        if (visibility == View.VISIBLE && getVisibility() == View.VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    /**
     * This always targets the spinner built in the constructor, even after setLoadingRenderer has
     * installed a different base.
     */
    public void setColor(int color) {
        spinner.setColor(color);
    }

    public void setLoadingRenderer(LoadingDrawableBase base) {
        renderer = new LoadingDrawable(base);
        setImageDrawable(renderer);
    }
}
