package sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.prisario.photoeditor.entity.FontEntity;

import color.ColorItem;

import java.io.File;

/**
 * A text sticker: one or more lines of text in a font (a downloaded font file, else the default),
 * drawn with the style the text style panel sets: fill colour and its opacity, an outline colour
 * and width, letter spacing over a coloured box, a shadow colour, radius and opacity. A style
 * "item" ColorItem(0, 0) means none; an item set with isDefault true is one picked with the colour
 * picker rather than from the list. Values are 0 to 100 as the panel's seek bars give them.
 */
public class TextSticker extends Sticker {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int type;
    private String text = "";
    private FontEntity font;
    private int width = 1;
    private int height = 1;
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable background;
    private ColorItem color = new ColorItem(0, Color.WHITE);
    private boolean colorDefault;
    private int colorOpacity = 100;
    private int colorDefaultOpacity = 100;
    private ColorItem stroke = new ColorItem(0, 0);
    private boolean strokeDefault;
    private int strokeWidth;
    private int strokeDefaultWidth = 30;
    private int gradientWidth;
    private int gradientDefaultWidth = 30;
    private ColorItem spacing = new ColorItem(0, 0);
    private boolean spacingDefault;
    private int spacingValue;
    private int spacingDefaultValue = 20;
    private ColorItem shadow = new ColorItem(0, 0);
    private boolean shadowDefault;
    private int shadowRadius;
    private int shadowRadiusDefault = 30;
    private int shadowOpacity;
    private int shadowOpacityDefault = 60;
    /** Room around the text for the outline and the shadow, in pixels. */
    private int padding;

    public TextSticker(Context context, int type) {
        this.type = type;
        paint.setColor(Color.WHITE);
        paint.setTextSize(64 * context.getResources().getDisplayMetrics().density / 2);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public TextSticker setText(String text) {
        this.text = text == null ? "" : text;
        return this;
    }

    public FontEntity getFont() {
        return font;
    }

    /** The font file is "font.ttf" in the font's unzip folder. */
    public void setFont(FontEntity font) {
        this.font = font;
        Typeface typeface = Typeface.DEFAULT;
        if (font != null && font.getUnzipPath() != null) {
            File file = new File(font.getUnzipPath(), "font.ttf");
            if (file.exists()) {
                typeface = Typeface.createFromFile(file);
            }
        }
        paint.setTypeface(typeface);
    }

    public Paint getPaint() {
        return paint;
    }

    /** Scales the text size by a factor and measures the text again. */
    public void scaleText(float factor) {
        paint.setTextSize(paint.getTextSize() * factor);
        update();
    }

    /** Measures the text again after a change. */
    public void update() {
        String[] lines = text.split("\n", -1);
        strokePaint.setTypeface(paint.getTypeface());
        strokePaint.setTextSize(paint.getTextSize());
        strokePaint.setLetterSpacing(paint.getLetterSpacing());
        strokePaint.setStrokeWidth(outlineWidth());
        padding = (int) Math.ceil(outlineWidth() / 2 + shadowBlur() + shadowOffset());
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int w = 1;
        for (String line : lines) {
            w = Math.max(w, (int) Math.ceil(paint.measureText(line)));
        }
        width = w + padding * 2;
        height = Math.max(1, (int) Math.ceil((metrics.descent - metrics.ascent) * lines.length)) + padding * 2;
    }

    /** Outline width in pixels: up to a fifth of the text size. */
    private float outlineWidth() {
        return isNone(stroke) ? 0 : paint.getTextSize() / 5 * strokeWidth / 100f;
    }

    /** Shadow blur in pixels: up to a quarter of the text size. */
    private float shadowBlur() {
        return isNone(shadow) ? 0 : paint.getTextSize() / 4 * shadowRadius / 100f;
    }

    private float shadowOffset() {
        return isNone(shadow) ? 0 : paint.getTextSize() / 16;
    }

    private static boolean isNone(ColorItem item) {
        return item == null || (item.getType() == 0 && item.getValue() == 0);
    }

    private static int withOpacity(int color, int opacity) {
        return (color & 0x00FFFFFF) | (Math.round(Color.alpha(color) * opacity / 100f) << 24);
    }

    /** Puts the style values on the paints and measures the text again. */
    public TextSticker refreshStyle() {
        paint.setColor(isNone(color) ? 0 : withOpacity(color.getValue(), colorOpacity));
        paint.setLetterSpacing(isNone(spacing) ? 0 : spacingValue / 100f);
        if (isNone(shadow) || shadowOpacity == 0) {
            paint.clearShadowLayer();
            strokePaint.clearShadowLayer();
        } else {
            int shadowColor = withOpacity(shadow.getValue(), shadowOpacity);
            paint.setShadowLayer(Math.max(0.5f, shadowBlur()), shadowOffset(), shadowOffset(), shadowColor);
            strokePaint.setShadowLayer(Math.max(0.5f, shadowBlur()), shadowOffset(), shadowOffset(), shadowColor);
        }
        strokePaint.setColor(isNone(stroke) ? 0 : stroke.getValue());
        boxPaint.setColor(isNone(spacing) ? 0 : spacing.getValue());
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setStroke(gradientWidth, strokePaint.getColor());
        }
        update();
        return this;
    }

    public ColorItem getColor() {
        return color;
    }

    public boolean isColorDefault() {
        return colorDefault;
    }

    /** The text is drawn filled with its colour (its outline is the stroke). */
    public boolean isColorFilled() {
        return paint.getStyle() != Paint.Style.STROKE;
    }

    public TextSticker setColorItem(ColorItem item, boolean isDefault) {
        color = item;
        colorDefault = isDefault;
        return refreshStyle();
    }

    public int getColorOpacity() {
        return colorOpacity;
    }

    public void setColorOpacity(int opacity) {
        colorOpacity = opacity;
        refreshStyle();
    }

    public int getColorDefaultOpacity() {
        return colorDefaultOpacity;
    }

    public void setColorDefaultOpacity(int opacity) {
        colorDefaultOpacity = opacity;
    }

    public ColorItem getStroke() {
        return stroke;
    }

    public boolean isStrokeDefault() {
        return strokeDefault;
    }

    public TextSticker setStrokeItem(ColorItem item, boolean isDefault) {
        stroke = item;
        strokeDefault = isDefault;
        return refreshStyle();
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
        refreshStyle();
    }

    public int getStrokeDefaultWidth() {
        return strokeDefaultWidth;
    }

    public void setStrokeDefaultWidth(int width) {
        strokeDefaultWidth = width;
    }

    /** The box behind the text, when it has one; a GradientDrawable box takes the outline colour at the gradient width. */
    public Drawable getBackground() {
        return background;
    }

    public int getGradientWidth() {
        return gradientWidth;
    }

    public void setGradientWidth(int width) {
        gradientWidth = width;
        refreshStyle();
    }

    public int getGradientDefaultWidth() {
        return gradientDefaultWidth;
    }

    public void setGradientDefaultWidth(int width) {
        gradientDefaultWidth = width;
    }

    /** The colour of the box behind the spaced letters. */
    public ColorItem getSpacing() {
        return spacing;
    }

    public boolean isSpacingDefault() {
        return spacingDefault;
    }

    public TextSticker setSpacingItem(ColorItem item, boolean isDefault) {
        spacing = item;
        spacingDefault = isDefault;
        return refreshStyle();
    }

    /** Letter spacing, 0 to 100 hundredths of the text size. */
    public int getSpacingValue() {
        return spacingValue;
    }

    public void setSpacing(int value) {
        spacingValue = value;
        refreshStyle();
    }

    public int getSpacingDefault() {
        return spacingDefaultValue;
    }

    public void setSpacingDefault(int value) {
        spacingDefaultValue = value;
    }

    public ColorItem getShadow() {
        return shadow;
    }

    public boolean isShadowDefault() {
        return shadowDefault;
    }

    public TextSticker setShadowItem(ColorItem item, boolean isDefault) {
        shadow = item;
        shadowDefault = isDefault;
        return refreshStyle();
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(int radius) {
        shadowRadius = radius;
        refreshStyle();
    }

    public int getShadowRadiusDefault() {
        return shadowRadiusDefault;
    }

    public void setShadowRadiusDefault(int radius) {
        shadowRadiusDefault = radius;
    }

    public int getShadowOpacity() {
        return shadowOpacity;
    }

    public void setShadowOpacity(int opacity) {
        shadowOpacity = opacity;
        refreshStyle();
    }

    public int getShadowOpacityDefault() {
        return shadowOpacityDefault;
    }

    public void setShadowOpacityDefault(int opacity) {
        shadowOpacityDefault = opacity;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        if (background != null) {
            background.setBounds(0, 0, width, height);
            background.draw(canvas);
        }
        if (boxPaint.getColor() != 0) {
            canvas.drawRect(0, 0, width, height, boxPaint);
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float y = padding - metrics.ascent;
        for (String line : text.split("\n", -1)) {
            if (strokePaint.getColor() != 0 && strokePaint.getStrokeWidth() > 0) {
                canvas.drawText(line, padding, y, strokePaint);
            }
            canvas.drawText(line, padding, y, paint);
            y += metrics.descent - metrics.ascent;
        }
    }
}
