package language;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Display names of the language codes players report for their tracks (ISO 639, e.g. "eng", "de").
 */
public class LanguageNames {
    private static LanguageNames instance;

    public static synchronized LanguageNames getInstance(Context context) {
        if (instance == null) {
            instance = new LanguageNames();
        }
        return instance;
    }

    /** The language's name in the current locale; null for an empty or unknown code. */
    public String getDisplayName(String code) {
        if (TextUtils.isEmpty(code) || "und".equalsIgnoreCase(code)) {
            return null;
        }
        String name = new Locale(code).getDisplayLanguage();
        return TextUtils.isEmpty(name) || name.equalsIgnoreCase(code) ? null : name;
    }
}
