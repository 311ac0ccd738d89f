package com.prisario.view.button;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;

import ui.SwitchButtonAttrs;

import java.util.Locale;

/**
 * A View that display two state(ON or OFF);
 */
public class SwitchButton extends View {

    private RectF backgroundRect;
    private Paint paint;
    private boolean checked;

    /**
     * the corner radius of the background round rect, it is a half of its height
     */
    private float radius;

    /**
     * the rect of left circle cap which contact with button
     */
    private RectF leftCapRect;

    /**
     * the rect of right cirlce cap which contact with button
     */
    private RectF rightCapRect;

    /**
     * the rect of left dayuhu which contact with button
     */
    private RectF leftArcRect;

    /**
     * the rect of right dayuhu which contact with button
     */
    private RectF rightArcRect;

    /**
     * offset used to shape the button path, three quarters of innerRadius
     */
    private float travelRange;

    /**
     * the radius of button's inner circle,
     * it is used to caculate travelRange and button size
     */
    private float innerRadius;


    /**
     * the button center's y coordinates
     */
    private float centerY;

    /**
     * who control the color fade
     */
    private float colorGradientFactor = 1;

    private int backgroundColorChecked;
    private int backgroundColorUnchecked;

    private int buttonColor;

    /**
     * the horizontal offset of the button while it moves
     */
    private float buttonCenterXOffset;


    /**
     * button animate duration
     */

    private long animateDuration = 200;

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor
     *
     * @param context  {@link Context}
     * @param attrs    {@link AttributeSet}
     * @param defStyle Default style to apply to this view. If 0, no style will be applied
     *                 (beyond what is included in the theme). This may either be an
     *                 attribute resource, whose value will be retrieved from the current
     *                 theme, or an explicit style resource.
     */
    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Defaults stand unless the XML attributes override them.
        backgroundColorChecked = 0xff5b78ee;
        backgroundColorUnchecked = 0xff7e8eaf;
        buttonColor = 0xffffffff;
        if (attrs != null) {
            // The TypedArray must be recycled after reading.
            TypedArray ta = context.obtainStyledAttributes(attrs, SwitchButtonAttrs.ATTRS);
            backgroundColorChecked = ta.getColor(SwitchButtonAttrs.ATTR_BACKGROUND_COLOR_CHECKED, backgroundColorChecked);
            backgroundColorUnchecked = ta.getColor(SwitchButtonAttrs.ATTR_BACKGROUND_COLOR_UNCHECKED, backgroundColorUnchecked);
            buttonColor = ta.getColor(SwitchButtonAttrs.ATTR_BUTTON_COLOR, buttonColor);
            checked = ta.getBoolean(SwitchButtonAttrs.ATTR_CHECKED, checked);
            ta.recycle();
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundRect = new RectF();
        rightCapRect = new RectF();
        leftCapRect = new RectF();
        leftArcRect = new RectF();
        rightArcRect = new RectF();
        // Every click toggles with animation; no listener is notified, as
        // setOnCheckedChangeListener stores nothing.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setChecked(!isChecked(), true);
            }
        });
    }

    /**
     * blend two color into a new color which depend on rate param
     *
     * @param rate 2 colors blend rate
     * @return the blend result color
     */
    private int blendColor(float rate, int from, int to) {
        // Each channel, alpha included, is interpolated linearly; rate 0 returns from, rate 1
        // returns to.
        int fromRed = Color.red(from);
        int fromGreen = Color.green(from);
        int fromBlue = Color.blue(from);
        int fromAlpha = Color.alpha(from);

        int toRed = Color.red(to);
        int toGreen = Color.green(to);
        int toBlue = Color.blue(to);
        int toAlpha = Color.alpha(to);

        int newAlpha = (int) (fromAlpha + rate * (toAlpha - fromAlpha));
        int newRed = (int) (fromRed + rate * (toRed - fromRed));
        int newGreen = (int) (fromGreen + rate * (toGreen - fromGreen));
        int newBlue = (int) (fromBlue + rate * (toBlue - fromBlue));
        return Color.argb(newAlpha, newRed, newGreen, newBlue);
    }

    /**
     * create switch button path while state changing
     *
     * @param fraction    the progress of switch animation,this param is used to caculate the intermediate path value
     * @param centerX     inner circle center point's x coordinates
     * @param centerY     inner circle center point's y coordinates(it is also the center point of view)
     * @return the button path
     */
    private Path createSwitchPath(float fraction, float centerX, float centerY) {
        /*
         * left top point of inner circle
         */
        float leftTopX = centerX - (float) Math.sqrt(Math.pow(innerRadius, 2) - Math.pow(innerRadius - travelRange / 2, 2));
        // Interpolates the left top x between its point on the inner circle and centerX -
        // travelRange/2; the direction flips with the checked state so fraction 1 always lands on
        // the final shape for that state.
        leftTopX = isChecked() ? leftTopX + (centerX - travelRange / 2 - leftTopX) * fraction : (centerX - travelRange / 2) + (leftTopX - (centerX - travelRange / 2)) * fraction;
        float leftTopY = centerY - innerRadius + travelRange / 2;

        /*
         * right top point of inner circle
         */
        float rightTopX = centerX + (float) Math.sqrt(Math.pow(innerRadius, 2) - Math.pow(innerRadius - travelRange / 2, 2));
        rightTopX = isChecked() ? rightTopX + (centerX + travelRange / 2 - rightTopX) * fraction : (centerX + travelRange / 2) + (rightTopX - (centerX + travelRange / 2)) * fraction;
        float rightTopY = leftTopY;

        /*
         * left bottom point of inner circle
         */
        float leftBottomY = centerY + innerRadius - travelRange / 2;

        /*
         * right bottom point of inner circle
         */
        float rightBottomX = rightTopX;
        float rightBottomY = centerY + innerRadius - travelRange / 2;

        /*
         * left circle cap center point
         *
         */
        float leftCapCenterY = isChecked() ? centerY + (leftBottomY - centerY) * fraction : leftBottomY + (centerY - leftBottomY) * fraction;

        /*
         * right circle cap center point
         */
        float rightCapCenterY = isChecked() ? centerY + (leftTopY - centerY) * fraction : leftTopY + (centerY - leftTopY) * fraction;

        /*
         * the x distance of dayuhu form its's rect's center x coordinates to
         * arc's end point x coordinates, if the dayuhu is round, then we can
         * regard the xDistance as the round's radius
         */
        float xDistance = innerRadius - (float) Math.sqrt(Math.pow(innerRadius, 2) - Math.pow(innerRadius - travelRange / 2, 2));
        // Shrinks or grows the arc's x half-width toward 0.5, never 0, so the atan below never
        // divides by zero.
        xDistance = isChecked() ? xDistance - (xDistance - 0.5f) * fraction : 0.5f + (xDistance - 0.5f) * fraction;

        /*
         * the y distance of dayuhu form its's rect's center y coordinates to
         * arc's end point y coordinates, if the dayuhu is round, then we can
         * regard the yDistance as the round's radius
         */
        float yDistance = (rightBottomY - rightTopY) / 2;


        /*
         * the angle of start point determine how curvy the dayuhu is
         */
        float startAngle = (float) (180 - (Math.atan(yDistance / xDistance) / Math.PI) * 180 * 2);

        /*
         * the big arc radius which pass left point of left dayuhu
         * and the rect is the rect of dayuhu
         */
        float leftArcRadius = (float) (yDistance / Math.sin(startAngle / 180 * Math.PI));

        /*
         * the rect of left dayuhu which contact with button
         */
        leftArcRect.set(leftTopX - xDistance, centerY - leftArcRadius, leftTopX - xDistance
                + leftArcRadius * 2, centerY + leftArcRadius);

        Path path = new Path();

        path.moveTo(leftTopX, leftTopY);
        // At the end of the checked animation the side is drawn as a straight segment instead of
        // an arc whose radius would be near-infinite.
        if (isChecked() && fraction == 1) {
            path.lineTo(leftTopX, leftBottomY);
        } else {
            path.arcTo(leftArcRect, -180 + startAngle, -startAngle * 2);
        }

        // Cap radius is the distance from the cap center (centerX, leftCapCenterY) to the left
        // bottom point, so the cap passes through that point.
        float leftRadius = (float) Math.sqrt(Math.pow(centerX - leftTopX, 2) + Math.pow(leftBottomY - leftCapCenterY, 2));

        leftCapRect.set(centerX - leftRadius, leftCapCenterY - leftRadius, centerX + leftRadius, leftCapCenterY + leftRadius);
        // Half the sweep of the cap arc in degrees; if leftBottomY equals leftCapCenterY the
        // division gives infinity and atan gives 90.
        float endAngle = (float) (Math.atan((centerX - leftTopX) / (leftBottomY - leftCapCenterY)) / Math.PI * 180);

        path.arcTo(leftCapRect, 90 + endAngle, -endAngle * 2);

        /*
         * the rect of right dayuhu which contact with button
         */
        rightArcRect.set(rightTopX + xDistance - leftArcRadius * 2, centerY - leftArcRadius,
                rightTopX + xDistance, centerY + leftArcRadius);

        if (isChecked() && fraction == 1) {
            path.lineTo(rightTopX, rightTopY);
        } else {
            path.arcTo(rightArcRect, startAngle, -startAngle * 2);
        }

        // Mirror of the left cap, measured from the right top point to the right cap center.
        float rightRadius = (float) Math.sqrt(Math.pow(rightBottomX - centerX, 2) + Math.pow(rightCapCenterY - rightTopY, 2));
        rightCapRect.set(centerX - rightRadius, rightCapCenterY - rightRadius, centerX + rightRadius, rightCapCenterY + rightRadius);
        endAngle = (float) (Math.atan((rightBottomX - centerX) / (rightCapCenterY - rightTopY)) / Math.PI * 180);
        path.arcTo(rightCapRect, -90 + endAngle, -endAngle * 2);
        return path;
    }

    public boolean isLayoutRtl() {
        int layoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL || layoutDirection == View.LAYOUT_DIRECTION_RTL;

    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * State flips at once; the animation only moves the drawing from the old look to the new.
     */
    public void setChecked(boolean checked, boolean shouldAnimate) {
        this.checked = checked;
        if (shouldAnimate) {
            startAnimation();
        } else {
            invalidate();
        }
    }

    public void startAnimation() {
        // Travel of the button center: background width less the button diameter and both stroke
        // insets. Example: width 70, innerRadius 15, stroke 5 gives 70 - 30 - 10 = 30.
        float distance = backgroundRect.right - backgroundRect.left - innerRadius * 2 - paint.getStrokeWidth() * 2;
        AnimatorSet animatorSet = new AnimatorSet();
        // The offset runs from the full distance down to 0, so the button starts at the far side
        // and slides to the side of the new state. The property name must match the @Keep setter
        // below.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "buttonCenterXOffset", distance, 0);
        animator.setDuration(animateDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });

        // Drives both the background blend and the path shape from 0 to 1; the name must match
        // setColorGradientFactor.
        ObjectAnimator colorAnimator = ObjectAnimator.ofFloat(this, "colorGradientFactor", 0, 1);
        colorAnimator.setDuration(animateDuration);

        animatorSet.play(animator).with(colorAnimator);
        animatorSet.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The blend always starts from the opposite state's color, so factor 1 shows the current
        // state's color.
        if (isChecked()) {
            paint.setColor(blendColor(colorGradientFactor, backgroundColorUnchecked, backgroundColorChecked));
        } else {
            paint.setColor(blendColor(colorGradientFactor, backgroundColorChecked, backgroundColorUnchecked));
        }
        canvas.drawRoundRect(backgroundRect, radius, radius, paint);

        paint.setColor(buttonColor);
        // RTL from the view or from the default locale swaps which side counts as checked.
        if (isLayoutRtl()) {
            canvas.drawPath(
                    isChecked() ? createSwitchPath(colorGradientFactor, backgroundRect.left + paint.getStrokeWidth() + innerRadius + buttonCenterXOffset, centerY) : createSwitchPath(colorGradientFactor, backgroundRect.right - paint.getStrokeWidth() - innerRadius
                            - buttonCenterXOffset, centerY), paint);
        } else {
            canvas.drawPath(
                    isChecked() ? createSwitchPath(colorGradientFactor, backgroundRect.right - paint.getStrokeWidth() - innerRadius - buttonCenterXOffset, centerY) : createSwitchPath(colorGradientFactor, backgroundRect.left + paint.getStrokeWidth() + innerRadius
                            + buttonCenterXOffset, centerY), paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int availableWidth = width - getPaddingLeft() - getPaddingRight();
        int availableHeight = height - getPaddingTop() - getPaddingBottom();
        centerY = getPaddingTop() + availableHeight / 2f;

        // Keeps a 1.75:1 width-to-height track. Example: 70x60 available gives height 40 and
        // vertical margins of 10.
        if (availableWidth < availableHeight * 1.75f) {
            float backgroundRectHeight = availableWidth / 1.75f;
            radius = backgroundRectHeight / 2f;
            float verticalMargin = (availableHeight - backgroundRectHeight) / 2f;
            backgroundRect.set(getPaddingLeft(), getPaddingTop() + verticalMargin, getPaddingLeft() + availableWidth, getPaddingTop()
                    + availableHeight - verticalMargin);
        } else {
            radius = availableHeight / 2f;
            float horizontalMargin = (availableWidth - availableHeight * 1.75f) / 2f;
            backgroundRect.set(getPaddingLeft() + horizontalMargin, getPaddingTop(), getPaddingLeft() + availableWidth - horizontalMargin, getPaddingTop()
                    + availableHeight);
        }
        // Stroke is a quarter of the corner radius. Example: radius 20 gives stroke 5, innerRadius
        // 15 and travelRange 11.25.
        paint.setStrokeWidth(radius / 4f);
        innerRadius = radius - paint.getStrokeWidth();
        travelRange = innerRadius * 0.75f;
    }

    public void setAnimateDuration(long animateDuration) {
        this.animateDuration = animateDuration;
    }

    public void setBackgroundColorChecked(int backgroundColorChecked) {
        this.backgroundColorChecked = backgroundColorChecked;
    }

    public void setBackgroundColorUnchecked(int backgroundColorUnchecked) {
        this.backgroundColorUnchecked = backgroundColorUnchecked;
    }

    @Keep
    public void setButtonCenterXOffset(float buttonCenterXOffset) {
        this.buttonCenterXOffset = buttonCenterXOffset;
    }

    public void setButtonColor(int buttonColorChecked) {
        this.buttonColor = buttonColorChecked;
    }

    @Keep
    public void setColorGradientFactor(float colorGradientFactor) {
        this.colorGradientFactor = colorGradientFactor;
    }

    public interface OnCheckedChangeListener {
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
    }

}
