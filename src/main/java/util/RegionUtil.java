package util;

import android.content.Context;

import java.util.Locale;

/**
 * Region and language checks based on the configured locale.
 */
public class RegionUtil {

    /**
     * True when the app's locale names China as its country.
     */
    public static boolean isChinaRegion(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return "CN".equalsIgnoreCase(locale.getCountry());
    }

    /**
     * True when the app's layout runs right to left (e.g. Arabic, Hebrew).
     */
    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == android.view.View.LAYOUT_DIRECTION_RTL;
    }
}
