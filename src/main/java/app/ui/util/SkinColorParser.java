/*
 * Reads colour and alpha values out of tags made of a prefix and one or two fixed-width fields,
 * such as "prefix_255_255" or "prefix_ffffffff_ffffffff". The form is told apart only by the tag's
 * total length; the underscores and the prefix text are never checked. The boolean flag then picks
 * the field, taking the second one when set. With a single field and the flag set, the caller's
 * skinColor is returned unchanged. Tags whose length matches neither form fall back to 255 for
 * alpha and 0 for hex.
 */
package app.ui.util;

import android.graphics.Color;

public class SkinColorParser {
    public static int parseArgb255(String colorJson, String prefix, boolean bThirdArgAbstract, int skinColor) {
        if (colorJson.length() == (prefix + "_255").length()) {
            // For prefix "bg", "bg_128" has the one-field length 6, so the field read is
            // substring(3, 6), which is "128".
            int targetStartIndex = (prefix + "_").length();
            int targetEndIndex = (prefix + "_255").length();
            if (bThirdArgAbstract) {
                return skinColor;
            } else {
                return parseIntOr255(colorJson.substring(targetStartIndex, targetEndIndex));
            }
        } else if (colorJson.length() == (prefix + "_255_255").length()) {
            int targetStartIndex = (prefix + "_").length();
            int targetEndIndex = (prefix + "_255").length();
            int secondTargetStartIndex = (prefix + "_255_").length();
            int secondTargetEndIndex = (prefix + "_255_255").length();
            if (bThirdArgAbstract) {
                // For "bg_128_064" (length 10) with the flag set, this reads substring(7, 10),
                // which is "064" and parses to 64.
                return parseIntOr255(colorJson.substring(secondTargetStartIndex, secondTargetEndIndex));
            } else {
                return parseIntOr255(colorJson.substring(targetStartIndex, targetEndIndex));
            }
        }
        return 255;
    }

    public static int parseArgbHex(String colorJson, String prefix, boolean bThirdArgAbstract, int skinColor) {
        if (colorJson.length() == (prefix + "_ffffffff").length()) {
            int targetStartIndex = (prefix + "_").length();
            int targetEndIndex = (prefix + "_ffffffff").length();
            if (bThirdArgAbstract) {
                return skinColor;
            } else {
                // A single hex field is always 8 characters, so parseHexColor adds the '#' before
                // parsing.
                return parseHexColor(colorJson.substring(targetStartIndex, targetEndIndex));
            }
        } else if (colorJson.length() == (prefix + "_ffffffff_ffffffff").length()) {
            int targetStartIndex = (prefix + "_").length();
            int targetEndIndex = (prefix + "_ffffffff").length();
            int secondTargetStartIndex = (prefix + "_ffffffff_").length();
            int secondTargetEndIndex = (prefix + "_ffffffff_ffffffff").length();
            if (bThirdArgAbstract) {
                return parseHexColor(colorJson.substring(secondTargetStartIndex, secondTargetEndIndex));
            } else {
                return parseHexColor(colorJson.substring(targetStartIndex, targetEndIndex));
            }
        }
        return 0;
    }

    public static int parseIntOr255(String str) {
        int colorValue = 255;
        try {
            // Text that isn't a decimal integer leaves the 255 default, and numbers outside 0-255
            // are returned as they are.
            colorValue = Integer.parseInt(str);
        } catch (Exception ignored) {
        }
        return colorValue;
    }

    public static int parseHexColor(String str) {
        // Strings of seven or nine characters count only when they contain a '#', while six or
        // eight characters get one prepended, so "ff8800" becomes "#ff8800". Any other length, or
        // a failed parse, gives 0.
        if ((str.length() == 9 || str.length() == 7) && str.contains("#")) {
            try {
                return Color.parseColor(str);
            } catch (Exception ignored) {
            }
        }
        if (str.length() == 8 || str.length() == 6) {
            try {
                return Color.parseColor("#" + str);
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    /** The hex colour of a "prefix_ffffffff[_ffffffff]" tag; the second field applies in night mode. */
    public static int parseColor(String colorJson, String prefix, boolean nightMode, int skinColor) {
        return parseArgbHex(colorJson, prefix, nightMode, skinColor);
    }

    /** The 0-255 alpha of a "prefix_255[_255]" tag; the second field applies in night mode. */
    public static int parseAlpha(String colorJson, String prefix, boolean nightMode, int skinColor) {
        return parseArgb255(colorJson, prefix, nightMode, skinColor);
    }
}
