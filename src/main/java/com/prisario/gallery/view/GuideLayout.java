/*
 * Overlay that dims its area with a translucent mask and cuts a rounded hole over an anchor view.
 * Below the anchor it draws a bubble drawable carrying a tip string. setAnchorView makes the
 * overlay visible and maps the anchor's window position into this view's coordinates. It then
 * sizes the bubble and starts an endless animator. That animator drives setTranslate, which moves
 * the bubble down and back and redraws.
 */
package com.prisario.gallery.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import app.res.DimenRes;
import app.res.DrawableRes;
import app.res.StringIds2;

import res.DrawableCache;

import app.util2.DensityUtils;

public class GuideLayout extends FrameLayout {

    /**
     * Alpha 0x99 is 153 of 255, about 60% black. onDraw falls back to this value when the colour
     * is 0.
     */
    private int maskColor = 0x99000000;
    private final Paint clearPaint = new Paint();
    private final Paint textPaint;

    private final RectF anchorRect;
    private final String guideText;
    private int textWidth;
    private int textHeight;
    private final Drawable guideDrawable;
    private final Rect drawBounds;
    /**
     * Animated between 0 and 0.15, and used by layoutGuide to scale the bubble's vertical offset.
     */
    private float translateOffset;
    private ObjectAnimator translateAnimator;
    private View anchorView;

    public GuideLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearPaint.setAntiAlias(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        textPaint = new Paint();
        textPaint.setTextSize(getResources().getDimension(DimenRes.guide_text_size));
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        textPaint.setColor(Color.WHITE);
        anchorRect = new RectF();
        guideDrawable = DrawableCache.getDrawable(context, DrawableRes.guide_bubble);
        guideText = getResources().getString(StringIds2.guide_tip);
        drawBounds = new Rect();
        // Software layer so the CLEAR xfermode cuts a hole through the mask
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
    }

    private void updateAnchorRect() {
        int[] location = new int[2];
        // Both positions are window coordinates, and subtracting this view's own position makes
        // them local. An anchor at (100, 300) with the overlay at (0, 80) gives (100, 220). An
        // anchor not yet laid out has width and height 0.
        anchorView.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];

        location[0] = 0;
        location[1] = 0;
        getLocationInWindow(location);
        int offsetX = location[0];
        int offsetY = location[1];
        left -= offsetX;
        top -= offsetY;
        int width = anchorView.getWidth();
        int height = anchorView.getHeight();
        anchorRect.set(left, top, left + width, top + height);
    }

    private void layoutGuide() {
        Rect rect = new Rect();
        textPaint.getTextBounds(guideText, 0, guideText.length(), rect);
        textWidth = rect.width();
        textHeight = rect.height();
        int guideWidth = guideDrawable.getIntrinsicWidth();
        int guideHeight = guideDrawable.getIntrinsicHeight();
        // The bubble is at least 196 dp wide, or the text width plus 32 dp if that is wider. Its
        // height keeps the drawable's aspect ratio: an intrinsic 200x100 drawn 300 wide becomes
        // 150 tall.
        int drawWidth = Math.max(textWidth + DensityUtils.dpToPx(getContext(), 32.0f), DensityUtils.dpToPx(getContext(), 196.0f));
        int drawHeight = (int) (guideHeight * (((float) drawWidth / guideWidth)));
        drawBounds.set(0, 0, drawWidth, drawHeight);
        // The x offset is a third of the anchor's width. The y offset is the anchor's bottom times
        // 1 + translateOffset, so a bottom of 400 at offset 0.15 puts the bubble top at 460.
        drawBounds.offset((int) (anchorRect.width() / 3f), (int) (anchorRect.bottom * (translateOffset + 1)));
        guideDrawable.setBounds(drawBounds);
    }

    private void startTranslateAnimation() {
        if (translateAnimator == null) {
            // The "translate" property is found by reflection as setTranslate. The value goes 0 to
            // 0.15 and back over 3 s, and a repeat count of -1 means it repeats forever.
            translateAnimator = ObjectAnimator.ofFloat(this, "translate", 0.0f, 0.15f, 0f);
            translateAnimator.setDuration(3000);
            translateAnimator.setRepeatCount(-1);
            translateAnimator.setRepeatMode(ValueAnimator.RESTART);
            translateAnimator.setInterpolator(new LinearInterpolator());
        }
        translateAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fills the whole view with the mask before the hole is cleared out of it.
        canvas.drawColor(maskColor == 0 ? 0x99000000 : maskColor);
        if (anchorView != null) {
            int realRound = DensityUtils.dpToPx(getContext(), 4f);
            // Clears a 4 dp rounded rectangle over the anchor, exposing what lies beneath the
            // overlay.
            canvas.drawRoundRect(anchorRect, realRound, realRound, clearPaint);
            guideDrawable.draw(canvas);
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            int baseline = fontMetrics.bottom;
            // Centres the text vertically on the bubble. With top -30 and bottom 8, (38 / 2) - 8
            // gives 11, so the baseline sits 11 px below the bubble's centre.
            int baselineOffset = Math.abs((fontMetrics.bottom - fontMetrics.top) / 2 - baseline);
            // The measured text width is used to centre the text horizontally in the bubble.
            float drawTextX = drawBounds.centerX() - textWidth / 2.0f;
            float drawTextY = drawBounds.centerY() + baselineOffset;
            canvas.drawText(guideText, drawTextX, drawTextY, textPaint);
        }
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        // Becomes visible before measuring, then lays out the bubble from the anchor's current
        // position.
        setVisibility(View.VISIBLE);
        updateAnchorRect();
        layoutGuide();
        startTranslateAnimation();
    }

    @Override
    public void setBackgroundColor(int color) {
        // Does not call super, so the colour only sets the mask painted in onDraw and no
        // background drawable is set.
        maskColor = color;
    }

    @Keep
    public void setTranslate(float offset) {
        translateOffset = offset;
        layoutGuide();
        invalidate();
    }
}
