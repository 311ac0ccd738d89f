package util;

import android.content.Context;

import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;
import java.util.MissingResourceException;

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

    public static boolean isChineseRegion(Context context) {
        return isChinaRegion(context);
    }

    /**
     * True when the app's layout runs right to left (e.g. Arabic, Hebrew).
     */
    public static void registerReceiver(Context context, android.content.BroadcastReceiver receiver, android.content.IntentFilter filter, boolean exported) {
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** startForeground with the service type where the platform knows it (API 29+). */
    public static void startForeground(android.app.Service service, int id, android.app.Notification notification, int type) {
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            service.startForeground(id, notification, type);
        } else {
            service.startForeground(id, notification);
        }
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == android.view.View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The user's country as a lower-case ISO 3166 alpha-3 code ("deu"): the SIM's, else the
     * network's, else the locale's; null when none is known.
     */
    public static String getRegion(Context context) {
        String iso2 = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            iso2 = tm.getSimCountryIso();
            if (TextUtils.isEmpty(iso2)) {
                iso2 = tm.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(iso2)) {
            iso2 = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        }
        if (TextUtils.isEmpty(iso2)) {
            return null;
        }
        try {
            return new Locale("", iso2).getISO3Country().toLowerCase(Locale.ROOT);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    /** True for languages written without spaces between words (Chinese, Japanese, Thai). */
    public static boolean isNoSpaceLanguage(Context context) {
        String language = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        return "zh".equals(language) || "ja".equals(language) || "th".equals(language);
    }
}
