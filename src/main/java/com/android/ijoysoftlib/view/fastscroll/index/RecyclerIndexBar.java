/*
 * A custom View that draws and handles touch for an index bar layered over a list. It builds a
 * letter indexer and a scroll thumb, coloured by theme darkness with the accent colour, and routes
 * drawing and touch through activeDrawer, which the constructor points at the letter indexer.
 * Drawing happens only while both allowShown and layerVisible are true. hideRunnable clears
 * layerVisible three seconds after activity unless a touch is in progress. setCurrentLetter shows
 * the layer and moves the indexer, and setFastScrollPercent positions the scroll thumb.
 */
package com.android.ijoysoftlib.view.fastscroll.index;

import res.Colors;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ui.fastscroll.LetterPosition;
import ui.fastscroll.IndexBarHandler;
import ui.fastscroll.ScrollThumb;
import ui.fastscroll.LetterIndexer;

import theme.ThemeManager;
import util.Logger;

public class RecyclerIndexBar extends View {
    private final LetterIndexer letterIndicator;
    private final ScrollThumb scrollHandle;
    private IndexBarHandler<?> activeDrawer;
    /**
     * Both gates must be true before anything is drawn or touched. Because layerVisible starts
     * false, the bar stays hidden until setCurrentLetter receives a real letter.
     */
    private boolean allowShown = true;
    private boolean layerVisible = false;
    /**
     * While true, scheduleHide and setCurrentLetter skip arming the hide timer, so the bar cannot
     * vanish under the finger.
     */
    private boolean touching = false;

    private final Runnable hideRunnable =
        () -> setLayerVisible(false);

    public RecyclerIndexBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        int accentColor = this.getResources().getColor(Colors.accent, context.getTheme());

        letterIndicator = new LetterIndexer(this);
        // The track and text colours depend on whether the current theme is dark; the accent
        // colour is the third value in both cases.
        if (ThemeManager.getInstance().getCurrentTheme().isDark()) {
            letterIndicator.setColors(0x1affffff, 0x99ffffff, accentColor);
        } else {
            letterIndicator.setColors(0x1a000000, 0x99000000, accentColor);
        }

        scrollHandle = new ScrollThumb(this);
        if (ThemeManager.getInstance().getCurrentTheme().isDark()) {
            scrollHandle.setColors(0x1affffff, 0, accentColor);
        } else {
            scrollHandle.setColors(0x1a000000, 0, accentColor);
        }

        activeDrawer = letterIndicator;
    }

    private void scheduleHide() {
        // The timer is armed only while the bar is visible, allowed and untouched. Removing any
        // pending callback first restarts the three-second delay.
        if (layerVisible && allowShown && !touching) {
            removeCallbacks(hideRunnable);
            postDelayed(hideRunnable, 3000L);
        }
    }

    private void setAllowShown(boolean allowShown) {
        Logger.log("JohnDoeLog", "mAllowShown = " + this.allowShown);
        // Repeating the current value is a no-op, so it triggers neither a redraw nor a timer
        // restart.
        if (this.allowShown == allowShown) {
            return;
        }
        this.allowShown = allowShown;
        invalidate();
        scheduleHide();
    }

    private void setLayerVisible(boolean layerVisible) {
        // When hiding, the scheduleHide call that follows does nothing, because layerVisible is
        // then false.
        if (this.layerVisible == layerVisible) {
            return;
        }
        this.layerVisible = layerVisible;
        invalidate();
        scheduleHide();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScroll runs when the framework updates scroll state during drawing, so the active
        // drawer is reset on each of those passes.
        activeDrawer.reset();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both helpers hear about attach and detach, even though only one of them is active for
        // drawing.
        letterIndicator.onVisibilityChanged(true);
        scrollHandle.onVisibilityChanged(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        letterIndicator.onVisibilityChanged(false);
        scrollHandle.onVisibilityChanged(false);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (allowShown && layerVisible) {
            activeDrawer.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A zero width or height is ignored. Both helpers get the area inside the view's padding.
        if (w > 0 && h > 0) {
            letterIndicator.setBounds(getPaddingLeft(), getPaddingTop(),
                w - getPaddingRight(), h - getPaddingBottom());
            scrollHandle.layout(getPaddingLeft(), getPaddingTop(),
                w - getPaddingRight(), h - getPaddingBottom());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Returning false while hidden or disallowed lets the touch pass to the views underneath.
        if (!layerVisible) {
            return false;
        }

        if (!allowShown) {
            return false;
        }

        // Any handled event cancels the pending hide. A down sets touching, and an up or cancel
        // clears it and re-arms the three-second timer directly.
        removeCallbacks(hideRunnable);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touching = false;
            postDelayed(hideRunnable, 3000L);
        }

        // Whether the event counts as consumed is decided by the active drawer.
        return activeDrawer.onTouchEvent(event);
    }

    public void setCurrentLetter(LetterPosition letter) {
        // A null letter, or a letter equal to a single space, hides the layer immediately and
        // hides the indexer's overlay with no delay.
        if (letter == null || " ".equals(letter.letter)) {
            setLayerVisible(false);
            letterIndicator.getOverlay().hideDelayed(0L);
        } else {
            setLayerVisible(true);
            letterIndicator.scrollToLetter(letter);
            // During a touch the timer is left alone, because the touch's own up or cancel will
            // re-arm it.
            if (!touching) {
                removeCallbacks(hideRunnable);
                postDelayed(hideRunnable, 3000L);
            }
        }
    }

    public void setFastScrollPercent(float percent) {
        // The fraction goes only to the scroll thumb; no redraw is requested here.
        scrollHandle.setPosition(percent);
    }
}
