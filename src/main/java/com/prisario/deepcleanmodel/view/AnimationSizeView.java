/*
 * Draws a number with its unit and a description, either on one line or with the number beside a
 * two-line unit and description block. setSize turns a float into the value and unit texts
 * according to type. Type 0 formats bytes in 1024-based B, KB, MB or GB, type 1 shows whole
 * degrees Celsius, and type 2 converts the Celsius value to Fahrenheit. animateSize drives the
 * same setter through an ObjectAnimator on the "size" property, so every frame reformats and
 * redraws. onMeasure sizes the height from the paint text sizes and line gap read from XML.
 */
package com.prisario.deepcleanmodel.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;

import res.ResStyleable;

import app.util2.DensityUtils;

public class AnimationSizeView extends View {
    /**
     * Kept as a float for the animator; integers above 16,777,216 cannot all be represented
     * exactly, so very large byte counts are rounded.
     */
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
        this.valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.descPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Text sizes (48, 32 and 32 px by default) and white colors are applied only when XML
        // attributes are present; a view built with null attributes keeps the Paint defaults.
        if (attributeSet != null) {
            TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, ResStyleable.AnimationSizeView);
            this.gap = obtainStyledAttributes.getDimension(ResStyleable.AnimationSizeView_gap, 0.0f);
            this.lineGap = obtainStyledAttributes.getDimension(ResStyleable.AnimationSizeView_lineGap, 0.0f);
            this.description = obtainStyledAttributes.getString(ResStyleable.AnimationSizeView_description);
            this.size = (float) obtainStyledAttributes.getInt(ResStyleable.AnimationSizeView_size, 0);
            this.horizontal = obtainStyledAttributes.getBoolean(ResStyleable.AnimationSizeView_horizontal, false);
            this.centered = obtainStyledAttributes.getBoolean(ResStyleable.AnimationSizeView_centered, true);
            this.type = obtainStyledAttributes.getInt(ResStyleable.AnimationSizeView_type, 0);
            float valueTextSize = obtainStyledAttributes.getDimension(ResStyleable.AnimationSizeView_valueTextSize, 48.0f);
            float unitTextSize = obtainStyledAttributes.getDimension(ResStyleable.AnimationSizeView_unitTextSize, 32.0f);
            float descTextSize = obtainStyledAttributes.getDimension(ResStyleable.AnimationSizeView_descTextSize, 32.0f);
            int valueColor = obtainStyledAttributes.getColor(ResStyleable.AnimationSizeView_valueTextColor, Color.WHITE);
            int unitColor = obtainStyledAttributes.getColor(ResStyleable.AnimationSizeView_unitTextColor, Color.WHITE);
            int descColor = obtainStyledAttributes.getColor(ResStyleable.AnimationSizeView_descTextColor, Color.WHITE);
            this.valuePaint.setTextSize(valueTextSize);
            this.unitPaint.setTextSize(unitTextSize);
            this.descPaint.setTextSize(descTextSize);
            this.valuePaint.setColor(valueColor);
            this.unitPaint.setColor(unitColor);
            this.descPaint.setColor(descColor);
            obtainStyledAttributes.recycle();
        }
        if (this.description == null) {
            this.description = "";
        }
        // Fills valueText and unitText before the first draw, since onDraw measures both.
        setSize(this.size);
    }

    private void drawHorizontal(Canvas canvas) {
        float valueWidth = this.valuePaint.measureText(this.valueText);
        float unitWidth = this.unitPaint.measureText(this.unitText);
        float descWidth = this.descPaint.measureText(this.description);
        // Two gaps separate the three texts. With centering, the left edge is the left padding
        // plus half the spare width: a 400 px content width and 200 px of text start at 100.
        float totalWidth = valueWidth + this.gap + unitWidth + this.gap + descWidth;
        // Vertical center of the content area; each text is placed by DensityUtils.getBaseline
        // from this center.
        float paddingTop = ((float) getPaddingTop()) + (((float) ((getHeight() - getPaddingTop()) - getPaddingBottom())) / 2.0f);
        float paddingLeft = this.centered ? ((float) getPaddingLeft()) + ((((float) ((getWidth() - getPaddingLeft()) - getPaddingRight())) - totalWidth) / 2.0f) : (float) getPaddingLeft();
        canvas.drawText(this.valueText, paddingLeft, DensityUtils.getBaseline(this.valuePaint, paddingTop), this.valuePaint);
        float unitX = paddingLeft + valueWidth + this.gap;
        canvas.drawText(this.unitText, unitX, DensityUtils.getBaseline(this.unitPaint, paddingTop), this.unitPaint);
        float descX = unitX + unitWidth + this.gap;
        canvas.drawText(this.description, descX, DensityUtils.getBaseline(this.descPaint, paddingTop), this.descPaint);
    }

    private void drawVertical(Canvas canvas) {
        float valueWidth = this.valuePaint.measureText(this.valueText);
        float unitWidth = this.unitPaint.measureText(this.unitText);
        float descWidth = this.descPaint.measureText(this.description);
        float textSize = this.valuePaint.getTextSize();
        // The drawing is as wide as the number, one gap, and the wider of unit and description.
        float max = valueWidth + this.gap + Math.max(unitWidth, descWidth);
        float paddingLeft = this.centered ? ((float) getPaddingLeft()) + ((((float) ((getWidth() - getPaddingLeft()) - getPaddingRight())) - max) / 2.0f) : (float) getPaddingLeft();
        canvas.drawText(this.valueText, paddingLeft, DensityUtils.getBaseline(this.valuePaint, ((((float) ((getHeight() - getPaddingTop()) - getPaddingBottom())) - textSize) / 2.0f) + (this.valuePaint.getTextSize() / 2.0f) + ((float) getPaddingTop())), this.valuePaint);
        float sideX = this.gap + paddingLeft + valueWidth;
        // Unit and description stack in a block of both text sizes plus lineGap, centered in the
        // content height. With a 200 px content height, 32 px texts and an 8 px gap, the block is
        // 72 px. The unit centers at 64 + 16 = 80 and the description at 136 - 16 = 120, while a
        // 48 px number centers at 100.
        float sideBlockHeight = this.unitPaint.getTextSize() + this.lineGap + this.descPaint.getTextSize();
        canvas.drawText(this.unitText, sideX, DensityUtils.getBaseline(this.unitPaint, ((((float) ((getHeight() - getPaddingTop()) - getPaddingBottom())) - sideBlockHeight) / 2.0f) + (this.unitPaint.getTextSize() / 2.0f) + ((float) getPaddingTop())), this.unitPaint);
        canvas.drawText(this.description, sideX, DensityUtils.getBaseline(this.descPaint, ((float) getPaddingTop()) + ((((float) ((getHeight() - getPaddingTop()) - getPaddingBottom())) + sideBlockHeight) / 2.0f) - (this.descPaint.getTextSize() / 2.0f)), this.descPaint);
    }

    public void animateSize(float target) {
        // Cancelling first keeps two animators from writing the property at once. A view that is
        // not VISIBLE jumps straight to the target with no animation.
        if (this.sizeAnimator != null) {
            this.sizeAnimator.cancel();
            this.sizeAnimator = null;
        }
        if (getVisibility() != View.VISIBLE) {
            setSize(target);
            return;
        }
        // The "size" name resolves to setSize(float) by reflection, which is why that setter
        // carries @Keep; the animation lasts 200 ms from the current value.
        this.sizeAnimator = ObjectAnimator.ofFloat(this, "size", this.size, target);
        this.sizeAnimator.setDuration(200);
        this.sizeAnimator.start();
    }

    public long getSize() {
        // Truncates toward zero, so 1536.7 reads back as 1536.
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
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only an AT_MOST height is replaced. The view then asks
        // for exactly its text height plus padding, capped by the offered size when that size is
        // positive. For example, in vertical mode the height is max(48, 32 + 8 + 32) = 72 plus
        // padding.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            int offeredHeight = MeasureSpec.getSize(heightMeasureSpec);
            int max = (this.horizontal ? (int) Math.max(Math.max(this.valuePaint.getTextSize(), this.unitPaint.getTextSize()), this.descPaint.getTextSize()) : Math.max((int) this.valuePaint.getTextSize(), (int) (this.unitPaint.getTextSize() + this.lineGap + this.descPaint.getTextSize()))) + getPaddingTop() + getPaddingBottom();
            if (offeredHeight > 0) {
                max = Math.min(max, offeredHeight);
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public void setDescriptionText(int resId) {
        setDescriptionText(getContext().getString(resId));
    }

    public void setDescriptionText(String text) {
        this.description = text;
        postInvalidate();
    }

    @Keep
    public void setSize(float value) {
        this.size = value;
        if (this.type == 0) {
            // Thresholds are 1024-based: 1,572,864 is at least 1,048,576, so it shows "1.5" with
            // "MB"; 500 shows "500" with "B". String.format uses the default locale, so the
            // decimal separator may be a comma.
            if (value >= 1024 * 1024 * 1024) {
                this.unitText = "GB";
                this.valueText = String.format("%.1f", value / (1024.0f * 1024 * 1024));
            } else if (value >= 1024 * 1024) {
                this.unitText = "MB";
                this.valueText = String.format("%.1f", value / (1024.0f * 1024));
            } else if (value >= 1024) {
                this.unitText = "KB";
                this.valueText = String.format("%.1f", value / 1024);
            } else {
                this.unitText = "B";
                this.valueText = String.valueOf((int) value);
            }

        } else if (this.type == 1) {
            this.unitText = "℃";
            this.valueText = String.valueOf((int) value);
        } else if (this.type == 2) {
            this.unitText = "℉";
            // Treats the value as Celsius and truncates: 25 gives 77, and 36.6 gives 97.88, shown
            // as 97.
            this.valueText = String.valueOf((int) (value * 1.8d + 32.0d));
        }

        // Any other type leaves the previous texts in place; postInvalidate lets this setter run
        // from threads other than the UI thread.
        postInvalidate();
    }

    public void setType(int type) {
        this.type = type;
        // Reformats the current value under the new type.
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
