/*
 * Parses a colour string that starts with '#' or '0x' in any case; for example "0xFF8800" is
 * lowercased and becomes "#ff8800" before Android parses it.
 */
package app.ui.util;

import android.graphics.Color;
import android.text.TextUtils;

import util.Logger;

public class ColorUtils {
    public static int parseColorOr(String colorStr, int defaultColor) {
        if (TextUtils.isEmpty(colorStr)) {
            // Null or empty input returns 0, not defaultColor; other strings that can't be parsed
            // return defaultColor.
            return 0;
        }
        try {
            String lowerStr = colorStr.toLowerCase();
            if (lowerStr.startsWith("#")) {
                return Color.parseColor(colorStr);
            }
            if (lowerStr.startsWith("0x")) {
                return Color.parseColor(lowerStr.replace("0x", "#"));
            }
        } catch (Exception e) {
            Logger.d("ColorUtils", e);
        }
        return defaultColor;
    }
}
