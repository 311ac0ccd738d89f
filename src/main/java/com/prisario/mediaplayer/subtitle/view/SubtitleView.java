/*
 * Draws subtitle text in a TextView and pairs it with a second TextView, outlineView, whose paint
 * strokes the glyph outlines. Text, size, gravity, layout params, measurement and layout are
 * mirrored onto it, and onDraw paints it underneath when an outline width is set. A background
 * colour appears only while text is shown. For gallery videos a parsed ImageDetail can be attached
 * with setSubtitle, after which setCurrentTime shows the cue for each playback time.
 */
package com.prisario.mediaplayer.subtitle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.mediaplayer.entity.MediaItem;

import app.segment.Cue;
import app.segment.ImageDetail;

import subtitle.SubtitleHelper;

public class SubtitleView extends TextView {

    /**
     * Declares no methods; SubtitleDragLayout registers itself through it.
     */
    public interface OnTextChangeListener {
    }

    private boolean playing;
    private Paint outlinePaint;
    /**
     * Not added as a child here: this view measures it, lays it out and draws it itself.
     */
    public TextView outlineView;
    private MediaItem mediaItem;
    private ImageEntity entity;
    /** The gallery video's parsed subtitle (setSubtitle); setCurrentTime shows its cue. */
    private ImageDetail detail;
    /**
     * Whether text is shown, so the background is applied or cleared only when that changes.
     */
    private boolean hasText;
    private OnTextChangeListener textChangeListener;
    private int outlineWidth = 0;
    private int backgroundColor = 0;
    private float backgroundAlpha = 0.0f;

    /**
     * Removed from the queue when media changes or playback stops, and run directly by
     * setCurrentTime.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            getTextUpdate(SubtitleView.this);
        }
    };

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    static SubtitleHelper getTextUpdate(SubtitleView view) {
        return null;
    }

    /**
     * Clamps alpha into 0..1 and replaces the colour's alpha byte: 0xFF112233 with 0.5 gives 127,
     * so 0x7F112233.
     */
    public static int withAlpha(int color, float alpha) {
        if (alpha < 0f)
            alpha = 0f;
        if (alpha > 1f)
            alpha = 1f;
        return (color & 0x00FFFFFF) | ((int) (alpha * 255f) << 24);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Built from the same attributes so its text styling matches this view.
        outlineView = new TextView(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        outlinePaint = outlineView.getPaint();
        // STROKE makes the outline view paint only glyph edges.
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlineView.setGravity(getGravity());
    }

    /**
     * Sets a fully transparent drawable instead of removing the background.
     */
    public void clearBackground() {
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(Color.TRANSPARENT);
        colorDrawable.setAlpha(0);
        setBackground(colorDrawable);
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
        setText("");
        outlineView.setText("");
        removeCallbacks(updateRunnable);
    }

    /** The gallery player's form of setMediaItem: the shown video is a gallery entity. */
    public void setEntity(ImageEntity entity) {
        this.entity = entity;
        this.detail = null;
        setText("");
        outlineView.setText("");
        removeCallbacks(updateRunnable);
    }

    public void setShadow(boolean resume, int offs) {
        // true gives a half-transparent black shadow shifted 5 px right, false the same shadow
        // fully transparent.
        if (resume) {
            setShadowLayer(2.0f, 5.0f, 0, 0x80000000);
        } else {
            setShadowLayer(2.0f, 5.0f, 0, 0x00000000);
        }
    }

    public void setTextColorWithAlpha(int textColor, float alpha) {
        setTextColor(withAlpha(textColor, alpha));
        // The outline keeps its own colour and only takes the new alpha.
        outlineView.setTextColor(withAlpha(outlineView.getCurrentTextColor(), alpha));
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public void setBackgroundStyle(int color, float opacity) {
        backgroundColor = color;
        backgroundAlpha = opacity;
        // Without text the style is only stored; setSubtitleText applies it when text appears.
        if (hasText)
            applyBackground();
    }

    public void setOutline(int color, int width) {
        outlineWidth = width;
        outlineView.setTextColor(color);
        // A width of 0 also stops onDraw from drawing the outline.
        outlinePaint.setStrokeWidth(width);
        postInvalidate();
    }

    public void applyBackground() {
        ColorDrawable drawable = new ColorDrawable();
        drawable.setColor(backgroundColor);
        // Opacity 0..1 maps to 0..255, so 0.5 gives 127.
        drawable.setAlpha((int) (backgroundAlpha * 255f));
        setBackground(drawable);
    }

    public void setSubtitleText(CharSequence text) {
        // Null clears both texts and the background but leaves visibility as is; text makes the
        // view visible and applies the background only on the change from empty.
        if (text != null) {
            setVisibility(View.VISIBLE);
            setText(text);
            outlineView.setText(text.toString());
            if (!hasText)
                applyBackground();
            hasText = true;
        } else {
            setText("");
            outlineView.setText("");
            if (hasText)
                clearBackground();
            hasText = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (outlineWidth != 0) {
            // Drawn first so the filled text covers the inner half of the stroke, leaving a ring
            // around each glyph.
            outlineView.draw(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        outlineView.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence newOutlineText = outlineView.getText();
        // Catches text set through setText directly, which would otherwise leave the outline
        // stale.
        if (newOutlineText == null || !newOutlineText.equals(getText())) {
            outlineView.setText(getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        outlineView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 0 is start, 1 center, 2 end; other values change nothing.
     */
    public void setAlignment(int alignment) {
        switch (alignment) {
            case 0:
                setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
                setGravity(Gravity.START);
                outlineView.setGravity(Gravity.START);
                break;
            case 1:
                setTextAlignment(TEXT_ALIGNMENT_CENTER);
                setGravity(Gravity.CENTER_HORIZONTAL);
                outlineView.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
            case 2:
                setTextAlignment(TEXT_ALIGNMENT_VIEW_END);
                setGravity(Gravity.END);
                outlineView.setGravity(Gravity.END);
                break;
        }
    }

    public void setCurrentTime(long time) {
        removeCallbacks(updateRunnable);
        updateRunnable.run();
        // Cues are looked up only for a gallery subtitle; a time with no cue clears the text.
        if (detail != null) {
            Cue cue = detail.findSegment(time);
            setSubtitleText(cue != null ? cue.getLabel() : null);
        }
    }

    /**
     * The gallery player's subtitle: detail (null: none) parsed for entity. A result for another
     * video than the one set by setEntity is ignored.
     */
    public void setSubtitle(ImageEntity entity, ImageDetail detail) {
        // Results for another video are dropped; a null on either side is accepted. The text is
        // cleared so the next setCurrentTime shows the matching cue.
        if (entity != null && this.entity != null && !entity.equals(this.entity)) {
            return;
        }
        this.detail = detail;
        setSubtitleText(null);
    }

    /** Text colour and background colour (its alpha is the background opacity). */
    public void setStyle(int textColor, int backgroundColor) {
        setTextColor(textColor);
        // For example, 0x80000000 gives opacity 128/255, about 0.5.
        setBackgroundStyle(backgroundColor, Color.alpha(backgroundColor) / 255f);
    }

    /** The text edge: a shadow of width px in color (width 0: none). */
    public void setEdge(int color, int width) {
        // Width is the shadow blur radius, with no offset.
        setShadowLayer(width, 0, 0, width > 0 ? color : Color.TRANSPARENT);
    }

    /** Moves the subtitle by x / y px from its place. */
    public void setOffset(int x, int y) {
        // Translation leaves layout params untouched, so it adds to the drag layout's margins.
        setTranslationX(x);
        setTranslationY(y);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        outlineView.setLayoutParams(params);
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.textChangeListener = listener;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        if (!playing)
            removeCallbacks(updateRunnable);
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Keeps the outline glyphs the same size as the text.
        super.setTextSize(unit, size);
        outlineView.setTextSize(unit, size);
    }
}
