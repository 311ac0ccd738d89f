/*
 * Draws a rounded bubble of section text on the FastScrollRecyclerView canvas, either beside the
 * thumb or centred in the view. setText measures the text, updateLayout builds toastRect and the
 * invalidate area from the text bounds, padding and alignment, and draw paints the background or
 * icon and then the centred text. Visibility fades through an ObjectAnimator on the "alpha"
 * property. The @Keep annotations keep the getter and setter that the animator looks up by name.
 * updateLayout must run after a text change, or draw skips an empty rect and setAlpha invalidates
 * a stale area.
 */
package com.android.ijoysoftlib.view.fastscroll;

import res.FastScrollDimens;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import app.util2.DensityUtils;
import util.ViewUtils;

public class FastScrollToast {
    /**
     * The value 1 centres the bubble in the view; any other value places it beside the scrollbar,
     * level with the thumb.
     */
    private int alignment;
    private ObjectAnimator alphaAnimator;
    /**
     * The colour's own alpha channel is scaled by the animated alpha at draw time.
     */
    private int backgroundColor = 0xFFFFFFFF;
    private final Paint backgroundPaint;
    private final Path bgPath = new Path();
    private final RectF bgRect = new RectF();
    /**
     * Eight values, an x and y radius per corner, each 10dp.
     */
    private final float[] cornerRadii;
    private Drawable iconDrawable;
    private int horizontalPadding;
    private int verticalPadding;
    /**
     * A square around toastRect, widened along its shorter side; setAlpha invalidates only this
     * area.
     */
    private final Rect invalidateRect = new Rect();
    private final Context context;
    private final FastScrollRecyclerView recyclerView;
    private String text;
    private final Paint textPaint;
    private final Rect textBounds = new Rect();
    private final Rect toastRect = new Rect();
    /**
     * The target state; the animated value lives in alpha.
     */
    private boolean visible;
    private float alpha = 1f;

    FastScrollToast(Context context, FastScrollRecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setAlpha(0);
        float toastTextSize = context.getResources().getDimension(FastScrollDimens.fastToastTextSize);
        this.setTextSize(toastTextSize);
        float radius = DensityUtils.dpToPx(context, 10.0F);
        this.cornerRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
    }

    /**
     * Acts only on a change and cancels any running fade, so the new animation starts from the
     * current alpha: 200 ms to show, 150 ms to hide.
     */
    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            if (this.alphaAnimator != null) {
                this.alphaAnimator.cancel();
            }

            this.alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", visible ? 1.0F : 0.0F);
            this.alphaAnimator.setDuration(visible ? 200L : 150L);
            this.alphaAnimator.start();
        }
    }

    public void draw(Canvas canvas) {
        // An empty rect is skipped, so nothing is drawn before updateLayout has placed the toast.
        if (this.hasContent() && !this.toastRect.isEmpty()) {
            int checkpoint = canvas.save();
            canvas.translate(this.toastRect.left, this.toastRect.top);
            this.bgRect.set(this.toastRect);
            this.bgRect.offsetTo(0.0F, 0.0F);
            this.bgPath.reset();
            this.bgPath.addRoundRect(this.bgRect, this.cornerRadii, Path.Direction.CW);
            // Baseline example: a toast height of 60 and a text height of 20 give y = 40.
            float textY = ((float) this.toastRect.height() + (float) this.textBounds.height()) / 2.0F;
            this.backgroundPaint.setAlpha((int) ((float) Color.alpha(this.backgroundColor) * this.alpha));
            this.textPaint.setAlpha((int) (255.0F * this.alpha));
            // An icon replaces the rounded background and is drawn as a centred square whose side
            // is the larger of width and height; for example, 120×60 gives a 120×120 square.
            if (this.iconDrawable == null) {
                canvas.drawPath(this.bgPath, this.backgroundPaint);
            } else {
                this.iconDrawable.setAlpha((int) (255.0F * this.alpha));
                float centerX = (this.bgRect.left + this.bgRect.right) / 2.0F;
                float centerY = (this.bgRect.top + this.bgRect.bottom) / 2.0F;
                float size = Math.max(this.bgRect.width(), this.bgRect.height()) / 2.0F;
                this.iconDrawable.setBounds((int) (centerX - size), (int) (centerY - size), (int) (centerX + size), (int) (centerY + size));
                this.iconDrawable.draw(canvas);
            }

            canvas.drawText(this.text, (float) this.toastRect.width() / 2.0F, textY, this.textPaint);
            canvas.restoreToCount(checkpoint);
        }
    }

    /**
     * A fully faded bubble or empty text counts as no content, so it is neither laid out nor
     * drawn.
     */
    public boolean hasContent() {
        return this.alpha > 0.0F && !TextUtils.isEmpty(this.text);
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        this.backgroundPaint.setColor(color);
    }

    public void setIconResource(int iconRes, int iconRtlRes) {
        // In RTL the second resource is used; a resource of 0 leaves the previous drawable in
        // place. mutate keeps alpha changes from reaching other users of the same drawable.
        if (ViewUtils.isRtl(this.recyclerView)) {
            if (iconRtlRes != 0) {
                this.iconDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(this.context, iconRtlRes);
            }
        } else if (iconRes != 0) {
            this.iconDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(this.context, iconRes);
        }

        if (this.iconDrawable != null) {
            this.iconDrawable = this.iconDrawable.mutate();
        }

    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    public void setVerticalPadding(int verticalPadding) {
        this.verticalPadding = verticalPadding;
    }

    @Keep
    public float getAlpha() {
        return this.alpha;
    }

    public void setText(String text) {
        // text must be non-null because equals is called on it. The right bound is replaced with
        // the measured advance, so the width includes the spacing that getTextBounds trims.
        if (!text.equals(this.text)) {
            this.text = text;
            this.textPaint.getTextBounds(text, 0, text.length(), this.textBounds);
            this.textBounds.right = (int) ((float) this.textBounds.left + this.textPaint.measureText(text));
        }

    }

    public void setTextColor(int textColor) {
        this.textPaint.setColor(textColor);
    }

    public void setTextSize(float textSize) {
        this.textPaint.setTextSize(textSize);
    }

    public void setPosition(int alignment) {
        this.alignment = alignment;
    }

    public void setTypeface(Typeface typeface) {
        this.textPaint.setTypeface(typeface);
    }

    /**
     * Side example in LTR: a width of 1080 and a scrollbar width of 40 give right = 1080 - 60 =
     * 1020. top centres the bubble on the thumb starting at sectionTop.
     */
    public void updateLayout(int sectionTop) {
        if (this.hasContent()) {
            int toastHeight = this.textBounds.height() + this.verticalPadding * 2;
            int toastWidth = this.textBounds.width() + this.horizontalPadding * 2;
            if (this.alignment == 1) {
                this.toastRect.left = (this.recyclerView.getWidth() - toastWidth) / 2;
                this.toastRect.right = this.toastRect.left + toastWidth;
                this.toastRect.top = (this.recyclerView.getHeight() - toastHeight) / 2;
            } else {
                if (!ViewUtils.isRtl(this.recyclerView)) {
                    this.toastRect.right = (int) ((float) this.recyclerView.getWidth() - (float) this.recyclerView.getScrollBarWidth() * 1.5F);
                    this.toastRect.left = this.toastRect.right - toastWidth;
                } else {
                    this.toastRect.left = (int) ((float) this.recyclerView.getScrollBarWidth() * 1.5F);
                    this.toastRect.right = this.toastRect.left + toastWidth;
                }

                this.toastRect.top = sectionTop + (this.recyclerView.getScrollBarThumbHeight() - toastHeight) / 2;
            }

            this.toastRect.bottom = this.toastRect.top + toastHeight;
            int textPadding;
            // The padding covers the square icon. Example: 120×60 extends the area 30 above and 30
            // below.
            if (toastWidth >= toastHeight) {
                textPadding = (toastWidth - toastHeight) / 2;
                this.invalidateRect.set(this.toastRect.left, this.toastRect.top - textPadding, this.toastRect.right, this.toastRect.bottom + textPadding);
            } else {
                textPadding = (toastHeight - toastWidth) / 2;
                this.invalidateRect.set(this.toastRect.left - textPadding, this.toastRect.top, this.toastRect.right + textPadding, this.toastRect.bottom);
            }
        } else {
            // Empty rects make draw skip the bubble.
            this.toastRect.setEmpty();
            this.invalidateRect.setEmpty();
        }

    }

    /**
     * Called by the animator on every frame; only the area from the last updateLayout is redrawn.
     */
    @Keep
    public void setAlpha(float alpha) {
        this.alpha = alpha;
        this.recyclerView.invalidate(this.invalidateRect);
    }

    /** Typeface style of the toast text (Typeface.NORMAL, BOLD, ITALIC or BOLD_ITALIC). */
    public void setTextStyle(int textStyle) {
        this.textPaint.setTypeface(Typeface.defaultFromStyle(textStyle));
    }
}
