/*
 * Animated bar indicator: a row of vertical bars whose tops rise and fall while playback runs. The
 * bar geometry lives in one float array laid out for Canvas.drawLines and is rebuilt whenever the
 * size or bar count changes. A self-reposting runnable moves each bar top by a fixed step every 30
 * ms and redraws. The animation runs only while the view is visible and not paused. Attaching
 * registers playback and event-bus listeners and reads the current play state, and detaching
 * removes them.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import app.playback.AudioController;
import app.player.PlaybackRouter;
import app.state3.ModeState;

import com.prisario.music.activity.base.ThemeAware;

import theme.Theme;
import theme.ThemeManager;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.EventBus;

public class PlayStateView extends View implements ThemeAware {
    private int count = 4;
    private int color = 0x99FFFFFF;
    private Paint paint;

    /**
     * Four floats per bar, x0, y0, x1, y1: a vertical line whose bottom is fixed at the padded
     * bottom edge and whose top, at index i*4+1, is animated.
     */
    private float[] levels;
    private float barWidth;
    private boolean paused = true;
    /**
     * Per-bar direction: true moves the top up toward the top padding, false moves it down to the
     * bottom point.
     */
    private boolean[] states;
    private float speed;
    private Runnable animator = new Runnable() {

        @Override
        public void run() {
            // Removing before reposting keeps a single chain of frames even if run is posted
            // twice.
            removeCallbacks(animator);
            postDelayed(this, 30);
            // The repost above happens first, so the loop keeps ticking until the sizes are known.
            if (states == null)
                return;
            int num = count;
            for (int i = 0; i < num; i++) {
                if (states[i]) {
                    levels[i * 4 + 1] -= speed;
                    if (levels[i * 4 + 1] <= getPaddingTop()) {
                        levels[i * 4 + 1] = getPaddingTop();
                        states[i] = false;
                    }
                } else {
                    levels[i * 4 + 1] += speed;
                    if (levels[i * 4 + 1] >= levels[i * 4 + 3]) {
                        levels[i * 4 + 1] = levels[i * 4 + 3];
                        states[i] = true;
                    }
                }
            }
            invalidate();
        }
    };
    private boolean visible = true;
    private float strokeWidth;

    public PlayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    public int getColor() {
        return paint.getColor();
    }

    private void updateLevels(int width, int height) {

        if (width <= 0 || height <= 0)
            return;

        levels = new float[count * 4];
        states = new boolean[count];

        // Example with width 100, a 3 px stroke, four bars and no padding: (100 - 12) / 4 = 22,
        // the first center is at 0 + 11 + 1.5 = 12.5, and later centers are 25 apart.
        barWidth = (width - strokeWidth * count - getPaddingLeft() - getPaddingRight()) / count;
        // A full sweep of the inner height takes 12 steps, about 360 ms at one step per 30 ms.
        speed = (height - getPaddingTop() - getPaddingBottom()) / 12f;

        float raisedHeight = 0.8f;
        float x = (getPaddingLeft() + barWidth / 2 + strokeWidth / 2);
        float y = height - getPaddingBottom();

        boolean a = false;
        int num = count;
        for (int i = 0; i < num; i++) {
            levels[i * 4] = x;
            levels[i * 4 + 1] = y
                    - ((height - getPaddingTop() - getPaddingBottom()) * raisedHeight);
            levels[i * 4 + 2] = x;
            levels[i * 4 + 3] = y;
            x += barWidth + strokeWidth;

            // alternate the initial direction of neighbouring bars
            a = !a;
            states[i] = a;

            // Start heights step by 1/count and wrap once they pass 1. With four bars they are
            // 0.8, 0.05, 0.3 and 0.55 of the inner height.
            raisedHeight += 1f / count;
            if (raisedHeight > 1) {
                raisedHeight -= 1;
            }
        }
    }

    private void restartAnimation() {
        removeCallbacks(animator);
        if (visible && !paused) {
            post(animator);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // In the layout editor, no playback services are contacted.
        if (isInEditMode())
            return;
        AudioController.getInstance().addListener(this);
        EventBus.getDefault().register(this);
        // Starts or stops the animation to match whether playback is already running.
        setPaused(!PlaybackRouter.getInstance().isPlaying());
    }

    @Override
    public void onCustomEvent(Object object) {

    }

    @Override
    protected void onDetachedFromWindow() {
        if (!isInEditMode()) {
            // Stops the frame loop so it does not keep posting after detach.
            removeCallbacks(animator);
            AudioController.getInstance().removeListener(this);
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (levels != null && levels.length != 0)
            canvas.drawLines(levels, paint);
    }

    @Subscribe
    public void onMusicStateChanged(ModeState modeState) {
        setPaused(!modeState.isShuffled());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateLevels(w, h);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        if (paint != null) {
            paint.setColor(theme.getThemeColor());
            postInvalidate();
        }
    }

    public void setColor(int color) {
        if (paint.getColor() == color) {
            return;
        }
        this.color = color;
        paint.setColor(color);
        invalidate();

    }

    public void setNum(int count) {
        if (this.count == count) {
            return;
        }
        // At least two bars are required; an unchanged count returns before this check.
        if (count < 2) {
            throw new IllegalArgumentException("illegal num in PlayStateView!");
        }
        this.count = count;
        updateLevels(getWidth(), getHeight());
        invalidate();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        restartAnimation();
    }

    /**
     * Overloads the int setter: hiding uses GONE, and the animation is restarted or stopped to
     * match.
     */
    public void setVisibility(boolean visibility) {
        visible = visibility;
        if (visibility) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
        restartAnimation();
    }

}
