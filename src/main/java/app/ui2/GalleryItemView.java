/*
 * Shows one square, centre-cropped gallery thumbnail and draws its overlays on top. When the item
 * is selectable, a selection marker sits in the top-left corner. For GIFs, or for items with a
 * time text, it adds a bottom shadow, a GIF or video badge at the bottom left and the time text at
 * the bottom right. onTouchEvent records on press whether the touch began outside the top-left
 * click area, and onClick and onLongClick pass that flag to the listener.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import app.res.DrawableRes;

import app.theme.ThemeManager;

import app.util2.DensityUtils;
import util.DrawableUtils;

public class GalleryItemView extends AppCompatImageView implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Set as padding on every side, so the image is inset and the background colour shows around
     * it as a frame.
     */
    private final int borderWidth;
    private final int gapSize;
    private final int badgeSize;
    private final int videoBadgeSize;
    private Drawable selectedIcon, selectedBackground, unselectedBackground;
    private Drawable shadowDrawable, gifBadge, videoBadge;
    private boolean touchedOutside, selectable, gif, showVideoIcon;
    private ImageItemClickListener itemClickListener;
    private Rect clickBound, leftBottomBound, shadowBound;
    /**
     * Side of the top-left square that counts as the selection area when deciding touchedOutside.
     */
    private final int clickSize;
    private AlphaAnimation clickAnimation;
    private final Paint textPaint;
    private String videoTimeText;
    private int videoTimeWidth;

    public GalleryItemView(Context context) {
        super(context);
        // Runs before the size fields are assigned; neither helper reads them.
        initAnimation();
        loadDrawables(context);
        borderWidth = DensityUtils.dp(context, 0.5f);
        gapSize = DensityUtils.dp(context, 2.0f);
        badgeSize = DensityUtils.dp(context, 24.0f);
        videoBadgeSize = DensityUtils.dp(context, 18.0f);
        clickSize = DensityUtils.dp(context, 48.0f);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(DensityUtils.sp(context, 12.0f));
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        setScaleType(ScaleType.CENTER_CROP);
        setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
        setBackgroundColor(0x33b1b1b1);
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    private void initAnimation() {
        // Fades from 40% to full opacity over 300 ms, giving a brief flash on click.
        clickAnimation = new AlphaAnimation(0.4f, 1f);
        clickAnimation.setDuration(300);
        clickAnimation.setInterpolator(new LinearInterpolator());
    }

    private void loadDrawables(Context context) {
        // Tinted with whatever defaultAccent holds when this view is built.
        selectedIcon = DrawableUtils.tint(
                ContextCompat.getDrawable(context, DrawableRes.selectedIcon), ThemeManager.defaultAccent);
        selectedBackground = ContextCompat.getDrawable(context, DrawableRes.selectedBackground);
        unselectedBackground = ContextCompat.getDrawable(context, DrawableRes.unselectedBackground);
        shadowDrawable = ContextCompat.getDrawable(context, DrawableRes.itemShadow);
        gifBadge = ContextCompat.getDrawable(context, DrawableRes.gifBadge);
        videoBadge = ContextCompat.getDrawable(context, DrawableRes.videoBadge);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void startClickAnimation() {
        // Clearing first lets a repeated tap restart the fade from the beginning instead of
        // leaving the one already running.
        clearAnimation();
        startAnimation(clickAnimation);
    }

    public Rect getClickBound() {
        if (clickBound == null)
            clickBound = new Rect();
        // Recomputed on each call from clickSize alone, so the area does not depend on the view's
        // size.
        clickBound.set(0, 0, clickSize, clickSize);
        return clickBound;
    }

    public Rect getLeftBottomBound() {
        if (leftBottomBound == null) {
            leftBottomBound = new Rect();
        }
        final int left = borderWidth + gapSize;
        // For example, with borderWidth 1, gapSize 4, badgeSize 48 and a height of 300, left is 5
        // and bottom is 295, giving the rect (5, 247, 53, 295).
        final int bottom = (getHeight() - borderWidth) - gapSize;
        leftBottomBound.set(left, (bottom - badgeSize), left + badgeSize, bottom);
        return leftBottomBound;
    }

    public Rect getLeftTopBound() {
        // A new Rect is allocated on each call, and onDraw calls this twice for a selected item.
        Rect leftTopBound = new Rect();
        final int top = borderWidth + gapSize;
        final int left = borderWidth + gapSize;
        leftTopBound.set(left, top, left + badgeSize, top + badgeSize);
        return leftTopBound;
    }

    public Rect getShadowBound() {
        if (shadowBound == null) {
            shadowBound = new Rect();
        }
        // Tall enough to cover a badge plus the border and gap on both of its sides; with the
        // numbers above, the top is 300-2-8-48 = 242.
        final int top = getHeight() - (borderWidth * 2) - (gapSize * 2) - badgeSize;
        shadowBound.set(0, top, getWidth(), getHeight());
        return shadowBound;
    }

    public Rect getVideoLeftBottomBound() {
        // Shares the leftBottomBound Rect with getLeftBottomBound, so each call overwrites the
        // result of the other.
        if (leftBottomBound == null) {
            leftBottomBound = new Rect();
        }
        final int left = borderWidth + gapSize;
        final int bottom = (getHeight() - borderWidth) - gapSize;
        leftBottomBound.set(left, (bottom - videoBadgeSize), left + videoBadgeSize, bottom);
        return leftBottomBound;
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(touchedOutside);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is drawn before the icon so the icon sits on top of it.
        if (selectable) {
            if (isSelected()) {
                selectedBackground.setBounds(getLeftTopBound());
                selectedBackground.draw(canvas);
                selectedIcon.setBounds(getLeftTopBound());
                selectedIcon.draw(canvas);
            } else {
                unselectedBackground.setBounds(getLeftTopBound());
                unselectedBackground.draw(canvas);
            }
        }
        // The shadow is drawn once for a GIF, a time text or both, before any badge, so the badges
        // and text appear over it.
        if (gif || !TextUtils.isEmpty(videoTimeText)) {
            shadowDrawable.setBounds(getShadowBound());
            shadowDrawable.draw(canvas);
            if (gif) {
                gifBadge.setBounds(getLeftBottomBound());
                gifBadge.draw(canvas);
            }
            if (!TextUtils.isEmpty(videoTimeText)) {
                if (showVideoIcon) {
                    videoBadge.setBounds(getVideoLeftBottomBound());
                    videoBadge.draw(canvas);
                }
                // Right-aligns the text: its right edge ends a border plus two gaps in from the
                // view's right side.
                final float x = (getWidth() - borderWidth) - (gapSize * 2) - videoTimeWidth;
                // The baseline is raised by the paint's descent, so descenders stay above the
                // bottom border and gaps.
                final float y = (getHeight() - borderWidth) - (gapSize * 2) - textPaint.descent();
                canvas.drawText(videoTimeText, x, y, textPaint);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemLongClick(touchedOutside);
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    // Square item: the height always follows the width.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Remembers whether the press started outside the top-left selection corner.
            touchedOutside = selectable && !getClickBound().contains((int) event.getX(), (int) event.getY());
        }
        // The default handling still runs, so click and long-click detection keep working.
        return super.onTouchEvent(event);
    }

    /** Forgets where the last touch landed (a handled click starts afresh). */
    public void resetTouchState() {
        touchedOutside = false;
    }

    public void setGif(boolean gif) {
        this.gif = gif;
    }

    public void setOnItemClickListener(ImageItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setShowVideoIcon(boolean showVideoIcon) {
        this.showVideoIcon = showVideoIcon;
    }

    /**
     * There is no invalidate here, so the new text shows on the next draw; a null or empty text
     * removes the time overlay.
     */
    public void setVideoTimeText(String timeText) {
        this.videoTimeText = timeText;
        if (textPaint != null)
            videoTimeWidth = (int) textPaint.measureText(timeText);
    }

    /**
     * Receives the touchedOutside flag recorded at the last press.
     */
    public interface ImageItemClickListener {
        void onItemClick(boolean touchedOutside);

        /**
         * By default a long click is forwarded to onItemLongPress, which does nothing, so
         * implementers can override either method.
         */
        default void onItemLongClick(boolean touchedOutside) {
            onItemLongPress(touchedOutside);
        }

        default void onItemLongPress(boolean touchedOutside) {
        }
    }
}
