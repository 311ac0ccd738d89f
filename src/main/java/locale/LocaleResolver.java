package locale;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

import app.browser.util.AppPreferences;

/**
 * The locale the app shows: English when the user switched to it, otherwise the system's.
 */
public class LocaleResolver {

    public static Locale resolveLocale(Context context) {
        if (Boolean.TRUE.equals(AppPreferences.getInstance().isSwitchEnglish())) {
            return Locale.ENGLISH;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
        return Resources.getSystem().getConfiguration().locale;
    }
}
