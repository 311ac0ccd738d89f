/*
 * Drives a looping loading animation and leaves the drawing to subclasses. A linear ValueAnimator
 * runs from 0 to 1 every 1333 ms without end. On each tick the subclass receives the fraction
 * through onProgress, and the owning drawable is invalidated through the callback set by
 * LoadingDrawable, which then calls drawFrame. start and stop switch the animator on and off.
 */
package app.loading;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import app.util2.DensityUtils;

public abstract class LoadingDrawableBase {
    /**
     * Created once in the constructor and reused across every start and stop.
     */
    private ValueAnimator animator;

    private Drawable.Callback callback;
    protected long duration;

    protected final Rect bounds = new Rect();
    protected float height;
    protected float width;

    /**
     * Order matters: onProgress updates the subclass state first, so the redraw triggered by the
     * invalidate sees it.
     */
    private final ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            LoadingDrawableBase.this.onProgress((Float) valueAnimator.getAnimatedValue());
            LoadingDrawableBase.onAnimatorUpdate(LoadingDrawableBase.this);
        }
    };

    static void onAnimatorUpdate(LoadingDrawableBase loadingDrawableBase) {
        loadingDrawableBase.invalidateDelegate();
    }

    public LoadingDrawableBase(Context context) {
        // initSizes has to run first, because setupAnimator reads duration.
        initSizes(context);
        setupAnimator();
    }

    private void initSizes(Context context) {
        // Both sides are 56dp converted to pixels, so the drawable is square at its intrinsic
        // size.
        width = DensityUtils.dp2px(context, 56F);
        height = DensityUtils.dp2px(context, 56F);
        duration = 1333L;
    }

    private void invalidateDelegate() {
        // Throws if setCallback has not been called yet; null is passed because the forwarding
        // callback ignores its argument.
        callback.invalidateDrawable(null);
    }

    private void setupAnimator() {
        animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        // -1 is ValueAnimator.INFINITE and 1 is RESTART, so each cycle begins again at 0.
        animator.setRepeatCount(-1);
        animator.setRepeatMode(1);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(updateListener);
    }

    protected void addAnimatorListener(Animator.AnimatorListener animatorListener) {
        animator.addListener(animatorListener);
    }

    protected abstract void onProgress(float progress);

    protected abstract void drawFrame(Canvas canvas);

    boolean isRunning() {
        return animator.isRunning();
    }

    protected abstract void applyAlpha(int alpha);

    void updateBounds(Rect newBounds) {
        bounds.set(newBounds);
    }

    void setCallback(Drawable.Callback newCallback) {
        callback = newCallback;
    }

    protected abstract void applyColorFilter(ColorFilter colorFilter);

    void start() {
        // prepare lets the subclass reset its state before the first frame; then the listener,
        // repeat count and duration cleared by stop are put back.
        prepare();
        animator.addUpdateListener(updateListener);
        animator.setRepeatCount(-1);
        animator.setDuration(duration);
        animator.start();
    }

    protected abstract void prepare();

    void stop() {
        // The listener comes off before end(), so the jump to the final value neither reaches
        // onProgress nor triggers a redraw; a zero duration and no repeats make end() finish at
        // once.
        animator.removeUpdateListener(updateListener);
        animator.setRepeatCount(0);
        animator.setDuration(0L);
        animator.end();
    }
}
