/*
 * Keeps a text sticker's style before and after one edit. captureBefore is meant to run before the
 * change and captureAfter after it, and each copies the sticker's current colour, stroke, spacing
 * and shadow settings into a Style. Until a capture runs, its field stays null.
 */
package history;

import color.ColorItem;
import sticker.TextSticker;

/**
 * One step of a text sticker's style, for the editor's history (HistoryManager.record): the style
 * before and after a change.
 */
public class StickerSnapshot {
    private final TextSticker sticker;
    private Style before;
    private Style after;

    public StickerSnapshot(TextSticker sticker) {
        this.sticker = sticker;
    }

    public void captureBefore() {
        before = new Style(sticker);
    }

    public void captureAfter() {
        after = new Style(sticker);
    }

    /**
     * Fixed at construction: the int and boolean settings are copied as values at capture time, so
     * later edits to the sticker leave them unchanged.
     */
    private static class Style {
        final ColorItem color;
        final boolean colorDefault;
        final int colorOpacity;
        final ColorItem stroke;
        final boolean strokeDefault;
        final int strokeWidth;
        final int gradientWidth;
        final ColorItem spacing;
        final boolean spacingDefault;
        final int spacingValue;
        final ColorItem shadow;
        final boolean shadowDefault;
        final int shadowRadius;
        final int shadowOpacity;

        Style(TextSticker sticker) {
            color = sticker.getColor();
            colorDefault = sticker.isColorDefault();
            colorOpacity = sticker.getColorOpacity();
            stroke = sticker.getStroke();
            strokeDefault = sticker.isStrokeDefault();
            strokeWidth = sticker.getStrokeWidth();
            gradientWidth = sticker.getGradientWidth();
            spacing = sticker.getSpacing();
            spacingDefault = sticker.isSpacingDefault();
            spacingValue = sticker.getSpacingValue();
            shadow = sticker.getShadow();
            shadowDefault = sticker.isShadowDefault();
            shadowRadius = sticker.getShadowRadius();
            shadowOpacity = sticker.getShadowOpacity();
        }
    }
}
