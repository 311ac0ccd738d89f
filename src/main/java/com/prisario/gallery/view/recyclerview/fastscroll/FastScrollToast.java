/*
 * Draws a label bubble, either centered in the list or beside the fast-scroll thumb: a rounded
 * rectangle with a translucent blurred glow, a stroke outline and centered text. It fades through
 * an ObjectAnimator on the "alpha" property, whose setter invalidates the owning
 * FastScrollRecyclerView so each frame redraws. Callers set the text, call updateBounds with the
 * thumb's top, then draw. Nothing is drawn while alpha is 0 or the text is empty.
 */
package com.prisario.gallery.view.recyclerview.fastscroll;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import androidx.annotation.Keep;

import app.res.DimenRes;

import app.util2.DensityUtils;
import util.ViewUtils;

/**
 * 快速滚动时的文字提示气泡
 */
public class FastScrollToast {

    private final FastScrollRecyclerView recyclerView;
    private final Paint strokePaint;
    private final Paint backgroundPaint;
    private final Paint textPaint;
    private int strokeColor, horizontalPadding, verticalPadding;
    /**
     * Eight values, an x and a y radius for each of the four corners, all 10dp.
     */
    private final float[] cornerRadii;

    /**
     * 气泡的边界
     */
    private final Rect bounds;

    /**
     * 文字的边界
     */
    private final Rect textBounds;

    /**
     * 当前元素的透明度
     */
    private float alpha;

    /**
     * 当前要显示的文字
     */
    private String text;

    /**
     * 动画对象
     */
    private ObjectAnimator alphaAnimator;

    /**
     * 文字对象的Metric
     */
    private Paint.FontMetricsInt fontMetrics;

    /**
     * 文字的位置
     */
    private int position;

    private boolean visible;

    private final Path path = new Path();
    private final RectF bgRect = new RectF();

    FastScrollToast(Context context, FastScrollRecyclerView rv) {
        this.bounds = new Rect();
        this.textBounds = new Rect();
        this.alpha = 0f;
        this.strokeColor = Color.WHITE;
        this.recyclerView = rv;
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(strokeColor);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(0x33000000);
        backgroundPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAlpha(0);

        setTextSize(context.getResources().getDimension(DimenRes.fast_scroll_toast_size));

        final float cornerRadius = DensityUtils.dpToPx(context, 10.0F);
        cornerRadii = new float[] {cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        // The OUTER blur paints only outside the shape, so the translucent black fill shows as a
        // soft glow around the bubble.
        backgroundPaint.setMaskFilter(new BlurMaskFilter(cornerRadius, BlurMaskFilter.Blur.OUTER));
    }

    /**
     * Acts only when visibility changes. It cancels a running fade so two animators don't fight,
     * then animates from the current alpha to 1 over 200 ms or to 0 over 150 ms.
     */
    public void setShown(boolean shown) {
        if (visible != shown) {
            visible = shown;
            if (alphaAnimator != null) {
                alphaAnimator.cancel();
            }

            // ObjectAnimator finds getAlpha and setAlpha by reflection from the "alpha" name,
            // which is why both carry @Keep.
            alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", shown ? 1f : 0f);
            alphaAnimator.setDuration(shown ? 200 : 150);
            alphaAnimator.start();
        }
    }

    public void draw(Canvas canvas) {
        if (!isDrawable()) {
            return;
        }

        // Bounds at or above the top edge, including the empty bounds set by updateBounds, are
        // skipped.
        if (bounds.top <= 0) {
            return;
        }

        int save = canvas.save();
        // Translating lets the path be built at the origin from bgRect.
        canvas.translate(bounds.left, bounds.top);

        bgRect.set(bounds);
        bgRect.offsetTo(0, 0);

        path.reset();
        path.addRoundRect(bgRect, cornerRadii, Path.Direction.CW);
        // Baseline that centers the text vertically; the font top is negative, so height 40, top
        // -30, bottom 8 → (40 + 22) / 2 = 31.
        float fontY = (bounds.height() - (fontMetrics.top + fontMetrics.bottom)) / 2f;
        // Stroke and text alpha follow the fade; the background paint keeps its own alpha.
        strokePaint.setAlpha((int) (Color.alpha(strokeColor) * alpha));
        textPaint.setAlpha((int) (alpha * 255));
        canvas.drawPath(path, backgroundPaint);
        canvas.drawPath(path, strokePaint);
        canvas.drawText(text, bounds.width() / 2f, fontY, textPaint);
        canvas.restoreToCount(save);
    }

    public boolean isDrawable() {
        return alpha > 0 && !TextUtils.isEmpty(text);
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        this.strokePaint.setColor(strokeColor);
    }

    public void setHorizontalPadding(int padding) {
        this.horizontalPadding = padding;
    }

    public void setVerticalPadding(int padding) {
        this.verticalPadding = padding;
    }

    public void setText(final String text) {
        // Text must not be null, since equals is called on it; unchanged text skips re-measuring.
        if (text.equals(this.text)) {
            return;
        }

        this.text = text;

        // 计算文字的边界和字体度量
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // The width is replaced by the advance width from measureText, which can differ from the
        // tight glyph box that getTextBounds returns.
        textBounds.right = (int) (textBounds.left + textPaint.measureText(text));
        fontMetrics = textPaint.getFontMetricsInt();
    }

    @Keep
    public float getAlpha() {
        return alpha;
    }

    public void setTextColor(int textColor) {
        textPaint.setColor(textColor);
    }

    public void setTextSize(float textSize) {
        textPaint.setTextSize(textSize);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    /**
     * Sizes the bubble as the text plus the padding on each side. Beside the bar it sits 1.5
     * scroll-bar widths in from the edge and is centered on the thumb: thumb 50, bubble 40,
     * scrollBarTop 300 → top 305. When not drawable the bounds are emptied.
     */
    public void updateBounds(int scrollBarTop) {
        if (isDrawable()) {
            int totalHeight = this.textBounds.height() + verticalPadding * 2;
            int totalWidth = this.textBounds.width() + horizontalPadding * 2;

            // 1: 居中显示，否则显示在滚动条旁边
            if (position == 1) {
                bounds.left = (recyclerView.getWidth() - totalWidth) / 2;
                bounds.right = bounds.left + totalWidth;
                bounds.top = (recyclerView.getHeight() - totalHeight) / 2;
            } else {
                if (ViewUtils.isLayoutRtl(recyclerView)) {
                    bounds.left = (int) (1.5f * recyclerView.getScrollBarWidth());
                    bounds.right = bounds.left + totalWidth;
                } else {
                    bounds.right = (int) (recyclerView.getWidth() - 1.5f * recyclerView.getScrollBarWidth());
                    bounds.left = bounds.right - totalWidth;
                }

                bounds.top = scrollBarTop + (recyclerView.getScrollBarThumbHeight() - totalHeight) / 2;
            }
            bounds.bottom = bounds.top + totalHeight;
        } else {
            bounds.setEmpty();
        }
    }

    @Keep
    public void setAlpha(float alpha) {
        // Each animation frame invalidates the list so draw runs again with the new alpha.
        this.alpha = alpha;
        recyclerView.invalidate();
    }
}
