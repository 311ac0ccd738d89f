package com.prisario.appwall.util;

import android.content.Context;

/** The text a gift shows for one of its fields. */
public class GiftTextUtil {

    /** The text as given, or an empty text when there is none. */
    public static CharSequence getDisplayText(Context context, String text) {
        return text == null ? "" : text;
    }
}
