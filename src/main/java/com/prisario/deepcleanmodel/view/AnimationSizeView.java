package com.prisario.deepcleanmodel.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;

import res.ResStyleable;

import app.util2.DensityUtils;

/**
 * Draws a number, its unit and a description, either in one row or with the unit and description
 * stacked beside the number.
 */
public class AnimationSizeView extends View {
    private float size;

    private String unitText;

    private String description;
    private boolean horizontal;
    private String valueText;
    private boolean centered = true;
    private Paint valuePaint;
    private Paint unitPaint;
    private Paint descPaint;
    private float gap;
    private float lineGap;
    private ObjectAnimator sizeAnimator;
    private int type;

    public AnimationSizeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.valuePaint = new Paint(1);
        this.unitPaint = new Paint(1);
        this.descPaint = new Paint(1);
        // Without attributes, the paints keep their default size and colour, and type stays 0.
        if (attributeSet != null) {
            TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, ResStyleable.AnimationSizeView);
            this.gap = obtainStyledAttributes.getDimension(ResStyleable.AnimationSizeView_gap, 0.0f);
            this.lineGap = obtainStyledAttributes.getDimension(ResStyleable.AnimationSizeView_lineGap, 0.0f);
            this.description = obtainStyledAttributes.getString(ResStyleable.AnimationSizeView_description);
            this.size = (float) obtainStyledAttributes.getInt(ResStyleable.AnimationSizeView_size, 0);
            this.horizontal = obtainStyledAttributes.getBoolean(ResStyleable.AnimationSizeView_horizontal, false);
            this.centered = obtainStyledAttributes.getBoolean(ResStyleable.AnimationSizeView_centered, true);
            this.type = obtainStyledAttributes.getInt(ResStyleable.AnimationSizeView_type, 0);
            float dimension = obtainStyledAttributes.getDimension(ResStyleable.AnimationSizeView_valueTextSize, 48.0f);
            float dimension2 = obtainStyledAttributes.getDimension(ResStyleable.AnimationSizeView_unitTextSize, 32.0f);
            float dimension3 = obtainStyledAttributes.getDimension(ResStyleable.AnimationSizeView_descTextSize, 32.0f);
            int color = obtainStyledAttributes.getColor(ResStyleable.AnimationSizeView_valueTextColor, -1);
            int color2 = obtainStyledAttributes.getColor(ResStyleable.AnimationSizeView_unitTextColor, -1);
            int color3 = obtainStyledAttributes.getColor(ResStyleable.AnimationSizeView_descTextColor, -1);
            this.valuePaint.setTextSize(dimension);
            this.unitPaint.setTextSize(dimension2);
            this.descPaint.setTextSize(dimension3);
            this.valuePaint.setColor(color);
            this.unitPaint.setColor(color2);
            this.descPaint.setColor(color3);
            obtainStyledAttributes.recycle();
        }
        // Kept non-null because measureText is called on it during every draw.
        if (this.description == null) {
            this.description = "";
        }
        // This fills valueText and unitText before the first draw.
        setSize(this.size);
    }

    private void drawHorizontal(Canvas canvas) {
        float measureText = this.valuePaint.measureText(this.valueText);
        float measureText2 = this.unitPaint.measureText(this.unitText);
        float measureText3 = this.descPaint.measureText(this.description);
        float f = measureText + this.gap + measureText2 + this.gap + measureText3;
        float paddingTop = ((float) getPaddingTop()) + (((float) ((getHeight() - getPaddingTop()) - getPaddingBottom())) / 2.0f);
        // For example, an inner width of 400 and a text run of 200 put the first glyph at
        // paddingLeft + 100. With centered false, it starts at paddingLeft.
        float paddingLeft = this.centered ? ((float) getPaddingLeft()) + ((((float) ((getWidth() - getPaddingLeft()) - getPaddingRight())) - f) / 2.0f) : (float) getPaddingLeft();
        canvas.drawText(this.valueText, paddingLeft, DensityUtils.getBaseline(this.valuePaint, paddingTop), this.valuePaint);
        float f2 = paddingLeft + measureText + this.gap;
        canvas.drawText(this.unitText, f2, DensityUtils.getBaseline(this.unitPaint, paddingTop), this.unitPaint);
        float f3 = f2 + measureText2 + this.gap;
        canvas.drawText(this.description, f3, DensityUtils.getBaseline(this.descPaint, paddingTop), this.descPaint);
    }

    private void drawVertical(Canvas canvas) {
        float measureText = this.valuePaint.measureText(this.valueText);
        float measureText2 = this.unitPaint.measureText(this.unitText);
        float measureText3 = this.descPaint.measureText(this.description);
        float textSize = this.valuePaint.getTextSize();
        float max = measureText + this.gap + Math.max(measureText2, measureText3);
        float paddingLeft = this.centered ? ((float) getPaddingLeft()) + ((((float) ((getWidth() - getPaddingLeft()) - getPaddingRight())) - max) / 2.0f) : (float) getPaddingLeft();
        canvas.drawText(this.valueText, paddingLeft, DensityUtils.getBaseline(this.valuePaint, ((((float) ((getHeight() - getPaddingTop()) - getPaddingBottom())) - textSize) / 2.0f) + (this.valuePaint.getTextSize() / 2.0f) + ((float) getPaddingTop())), this.valuePaint);
        float f = this.gap + paddingLeft + measureText;
        // The unit and description form one block of height unitSize + lineGap + descSize, centred
        // on the same midline as the value. For example, with inner height 200, sizes 32 and 32
        // and lineGap 8, the block is 72 tall. The unit line is then centred at 80 and the
        // description at 120, both offset by paddingTop.
        float textSize2 = this.unitPaint.getTextSize() + this.lineGap + this.descPaint.getTextSize();
        canvas.drawText(this.unitText, f, DensityUtils.getBaseline(this.unitPaint, ((((float) ((getHeight() - getPaddingTop()) - getPaddingBottom())) - textSize2) / 2.0f) + (this.unitPaint.getTextSize() / 2.0f) + ((float) getPaddingTop())), this.unitPaint);
        canvas.drawText(this.description, f, DensityUtils.getBaseline(this.descPaint, ((float) getPaddingTop()) + ((((float) ((getHeight() - getPaddingTop()) - getPaddingBottom())) + textSize2) / 2.0f) - (this.descPaint.getTextSize() / 2.0f)), this.descPaint);
    }

    public void animateSize(float f) {
        if (this.sizeAnimator != null) {
            this.sizeAnimator.cancel();
            this.sizeAnimator = null;
        }
        // Visibility 0 is VISIBLE. A view that is not visible jumps straight to the value with no
        // animation.
        if (getVisibility() != View.VISIBLE) {
            setSize(f);
            return;
        }
        // The animator finds setSize(float) by the property name "size" through reflection, so
        // renaming that setter breaks the animation.
        this.sizeAnimator = ObjectAnimator.ofFloat(this, "size", this.size, f);
        this.sizeAnimator.setDuration(200);
        this.sizeAnimator.start();
    }

    /**
     * The value is truncated toward zero. A float holds only about 7 significant digits, so large
     * byte counts are approximate.
     */
    public long getSize() {
        return (long) this.size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.horizontal) {
            drawHorizontal(canvas);
        } else {
            drawVertical(canvas);
        }
    }

    @Override
    protected void onMeasure(int i, int i2) {
        // Only an AT_MOST height (mode constant Integer.MIN_VALUE) is replaced. The view then asks
        // for exactly its text height plus padding, capped by the offered size when that size is
        // positive. For example, in vertical mode the height is max(48, 32 + 8 + 32) = 72 plus
        // padding.
        if (MeasureSpec.getMode(i2) == Integer.MIN_VALUE) {
            int size2 = MeasureSpec.getSize(i2);
            int max = (this.horizontal ? (int) Math.max(Math.max(this.valuePaint.getTextSize(), this.unitPaint.getTextSize()), this.descPaint.getTextSize()) : Math.max((int) this.valuePaint.getTextSize(), (int) (this.unitPaint.getTextSize() + this.lineGap + this.descPaint.getTextSize()))) + getPaddingTop() + getPaddingBottom();
            if (size2 > 0) {
                max = Math.min(max, size2);
            }
            i2 = MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY);
        }
        super.onMeasure(i, i2);
    }


    public void setDescriptionText(int i) {
        setDescriptionText(getContext().getString(i));
    }

    public void setDescriptionText(String str) {
        this.description = str;
        postInvalidate();
    }

    @Keep
    public void setSize(float f) {
        this.size = f;
        if (this.type == 0) {
            // Units are binary: 1536 shows "1.5" KB and 3221225472 shows "3.0" GB. String.format
            // uses the default locale, so the decimal mark may be a comma.
            if (f >= 1024 * 1024 * 1024) {
                this.unitText = "GB";
                this.valueText = String.format("%.1f", f / (1024.0f * 1024 * 1024));
            } else if (f >= 1024 * 1024) {
                this.unitText = "MB";
                this.valueText = String.format("%.1f", f / (1024.0f * 1024));
            } else if (f >= 1024) {
                this.unitText = "KB";
                this.valueText = String.format("%.1f", f / 1024);
            } else {
                this.unitText = "B";
                this.valueText = String.valueOf((int) f);
            }

        } else if (this.type == 1) {
            this.unitText = "℃";
            this.valueText = String.valueOf((int) f);
        } else if (this.type == 2) {
            this.unitText = "℉";
            this.valueText = String.valueOf((int) (f * 1.8d + 32.0d));
        }

        postInvalidate();
    }

    public void setType(int i) {
        this.type = i;
        setSize(this.size);
        postInvalidate();
    }

    public void setAnimatedSize(long size) {
        animateSize(size);
    }

    public void animateToSize(long size) {
        animateSize(size);
    }

    /** The first value shows at once, without animation. */
    public void initSize(long size) {
        setSize(size);
    }
}
