package sticker;

import color.ColorItem;

/**
 * Which styles a text sticker has on: a style is on when its colour item is not "none"
 * (ColorItem(0, 0)) and its value draws something.
 */
public class TextStickerUtils {

    private static boolean isSet(ColorItem item) {
        return item != null && !(item.getType() == 0 && item.getValue() == 0);
    }

    public static boolean isColorMode(TextSticker sticker) {
        return isSet(sticker.getColor()) && sticker.getColorOpacity() > 0;
    }

    public static boolean isStrokeMode(TextSticker sticker) {
        return isSet(sticker.getStroke()) && sticker.getStrokeWidth() > 0;
    }

    public static boolean isSpacingMode(TextSticker sticker) {
        return isSet(sticker.getSpacing());
    }

    public static boolean isShadowMode(TextSticker sticker) {
        return isSet(sticker.getShadow()) && sticker.getShadowOpacity() > 0;
    }
}
