/*
 * A text view that acts as a download button, driven by a state and a progress value. setProgress
 * clamps the value and derives the state from it, and setState resets progress for the
 * non-progress states and refreshes the text. onDraw paints a translucent bar sized by progress
 * under the text.
 */
package com.prisario.photoeditor.model.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Download button of the shop: state 0 shows "download", 1 a progress bar filling the button,
 * 2 "use". setProgress moves to state 1, and to state 2 at 100.
 */
public class ButtonProgressView extends AppCompatTextView {
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_PROGRESS = 1;
    public static final int STATE_DONE = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state;
    private float progress;

    public ButtonProgressView(Context context) {
        this(context, null);
    }

    public ButtonProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(android.view.Gravity.CENTER);
        updateText();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        if (state != STATE_PROGRESS) {
            // Leaving the progress state pins progress to an end value: STATE_DONE sets 100 and
            // STATE_DEFAULT sets 0.
            progress = state == STATE_DONE ? 100 : 0;
        }
        updateText();
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // The value is clamped first, so setProgress(120) stores 100 and switches to STATE_DONE,
        // while setProgress(-5) stores 0 and stays in STATE_PROGRESS.
        this.progress = Math.max(0, Math.min(100, progress));
        setState(this.progress >= 100 ? STATE_DONE : STATE_PROGRESS);
    }

    private void updateText() {
        int res;
        if (state == STATE_DONE) {
            res = com.prisario.browser.R.string.editor_use;
        } else if (state == STATE_PROGRESS) {
            // The fraction is cut off, so 99.7 shows as 99%.
            setText(((int) progress) + "%");
            return;
        } else {
            res = com.prisario.browser.R.string.editor_download;
        }
        setText(res);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == STATE_PROGRESS) {
            paint.setColor(0x331E88E5);
            // The bar width scales with progress: at 40 on a 200-pixel-wide button it covers x 0
            // to 80. It is drawn before super.onDraw so the text lands on top.
            canvas.drawRect(new RectF(0, 0, getWidth() * progress / 100f, getHeight()), paint);
        }
        super.onDraw(canvas);
    }
}
