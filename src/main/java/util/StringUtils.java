/*
 * Groups null-tolerant checks for emptiness and equality, URL comparison, title casing and number
 * parsing. On missing or bad input they return a fallback instead of throwing.
 */
package util;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Null-safe string helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isTextEmpty(CharSequence text) {
        // Text made only of whitespace counts as empty; isEmpty() does not trim.
        return text == null || TextUtils.isEmpty(text.toString().trim());
    }

    public static boolean isEqual(Object a, Object b) {
        // a == b returns true when both are null; a.equals(b) then runs only when a is non-null.
        return a == b || (a != null && a.equals(b));
    }

    public static boolean areEqual(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean areEqual(int a, int b) {
        return a == b;
    }

    public static boolean isSameItem(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean isSameTheme(Object a, Object b) {
        return isEqual(a, b);
    }

    /** Same address, ignoring case and a trailing '/'. */
    public static boolean isSameUrl(String a, String b) {
        // Returns true only when both are null.
        if (a == null || b == null) {
            return a == b;
        }
        return stripSlash(a).equalsIgnoreCase(stripSlash(b));
    }

    private static String stripSlash(String url) {
        // Removes one trailing slash only: "a.com//" becomes "a.com/".
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** The name with its first letter in upper case. */
    public static String formatTitle(String name) {
        if (name == null) {
            return "";
        }
        String s = name.trim();
        if (s.isEmpty()) {
            return s;
        }
        // " photo " is trimmed to "photo" and becomes "Photo"; the default locale decides the
        // upper case.
        return s.substring(0, 1).toUpperCase(Locale.getDefault()) + s.substring(1);
    }

    public static int parseInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            // " 42 " parses to 42 after trimming; "4.2" and "" both return defaultValue.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int toInt(String text, int defaultValue) {
        return parseInt(text, defaultValue);
    }

    public static float parseFloat(String text, float defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Two objects (themes...) are equal when both are null or a.equals(b). */
    public static boolean equals(Object a, Object b) {
        return isEqual(a, b);
    }

    /** Null-safe text equality; two nulls are equal. */
    public static boolean equals(String a, String b) {
        // Case-sensitive: "A" and "a" are not equal.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isSame(String a, String b) {
        return equals(a, b);
    }
}
