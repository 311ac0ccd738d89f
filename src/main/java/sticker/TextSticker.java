package sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.prisario.photoeditor.entity.FontEntity;

import java.io.File;

/**
 * A text sticker: one or more lines of text in a font (a downloaded font file, else the default).
 */
public class TextSticker extends Sticker {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int type;
    private String text = "";
    private FontEntity font;
    private int width = 1;
    private int height = 1;

    public TextSticker(Context context, int type) {
        this.type = type;
        paint.setColor(Color.WHITE);
        paint.setTextSize(64 * context.getResources().getDisplayMetrics().density / 2);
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
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int w = 1;
        for (String line : lines) {
            w = Math.max(w, (int) Math.ceil(paint.measureText(line)));
        }
        width = w;
        height = Math.max(1, (int) Math.ceil((metrics.descent - metrics.ascent) * lines.length));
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
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float y = -metrics.ascent;
        for (String line : text.split("\n", -1)) {
            canvas.drawText(line, 0, y, paint);
            y += metrics.descent - metrics.ascent;
        }
    }
}
