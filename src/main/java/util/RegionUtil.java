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
}
