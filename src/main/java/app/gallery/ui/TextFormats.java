package app.gallery.ui;

import java.util.Locale;

/**
 * Small text helpers for counts and names typed by the user.
 */
public class TextFormats {

    private static final String INVALID_CHARS = "\\/:*?\"<>|";

    public static String formatCount(int count) {
        return String.format(Locale.getDefault(), "%d", count);
    }

    /** The characters of text that a file name may not hold, each once, or null when there is none. */
    public static String getInvalidChars(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (INVALID_CHARS.indexOf(c) >= 0 && builder.indexOf(String.valueOf(c)) < 0) {
                builder.append(c);
            }
        }
        return builder.length() == 0 ? null : builder.toString();
    }

    public static String removeWhitespace(String text) {
        return text == null ? "" : text.replaceAll("\\s", "");
    }
}
