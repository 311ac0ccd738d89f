/*
 * Decides whether the bottom consent bar is needed, stores the user's agreement in the
 * "PrivacyPolicy" preferences file, and shows the bar. showPolicy and the five-argument
 * showPolicyView both pack their arguments into a PrivacyPolicyConfig. They then reach
 * showPolicyView(Activity, PrivacyPolicyConfig), which reuses a bar already tagged on the
 * container. shouldShowPolicy stays true until setPolicyAgreed(true) is called, which the bar's
 * agree button does.
 */
package app.privacy.policy;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.prisario.browser.R;

import java.util.Arrays;
import java.util.Locale;

import util.Logger;
import util.RegionUtil;
import util.ToastUtils;

public class PrivacyPolicyHelper {
    /**
     * ISO 3166 alpha-3 codes compared against Locale.getISO3Country, so each entry must be an
     * upper-case three-letter code.
     */
    private static final String[] euCountryCodes = new String[]{
            "DEU", "NLD", "BEL", "LUX", "FRA", "ITA",
            "DNK", "IRL", "GRC", "ESP", "PRT", "SWE", "FIN", "AUT",
            "CYP", "EST", "LVA", "LTU", "POL", "CZE", "SVK", "SVN", "HUN", "MLT", "ROU", "BGR", "HRV", "CHE",
    };

    /**
     * True for a matching region until the user taps agree; disagree stores nothing.
     */
    public static boolean shouldShowPolicy(Context context) {
        return isInEuropeanUnion(context) && !isPolicyAgreed(context);
    }

    public static boolean isInEuropeanUnion(Context context) {
        if (RegionUtil.isChinaRegion(context)) {
            return true;
        }
        String loc = null;
        try {
            // getISO3Country throws MissingResourceException for a country with no three-letter
            // code; loc then stays null and the result is false.
            loc = Locale.getDefault().getISO3Country().toUpperCase();
        } catch (Exception e) {
            Logger.logException("PrivacyPolicyHelper", e);
        }
        if (loc != null) {
            return Arrays.asList(euCountryCodes).contains(loc);
        }
        return false;
    }

    public static boolean isPolicyAgreed(Context context) {
        return context.getSharedPreferences("PrivacyPolicy", Context.MODE_PRIVATE)
                .getBoolean("preference_privacy_agree", false);
    }

    public static void setPolicyAgreed(Context context, boolean agree) {
        context.getSharedPreferences("PrivacyPolicy", Context.MODE_PRIVATE)
                .edit().putBoolean("preference_privacy_agree", agree).apply();
    }

    public static void showPolicy(Activity context,
                                  ViewGroup container,
                                  boolean darkMode,
                                  int themeColor,
                                  PrivacyPolicyCallback callback) {
        PrivacyPolicyConfig config = new PrivacyPolicyConfig()
                .setContainer(container)
                .setDarkMode(darkMode)
                .setThemeColor(themeColor)
                .setCallback(callback);
        showPolicyView(context, config);
    }

    public static void showPolicyView(Activity context, ViewGroup container, boolean darkMode, int themeColor,
                                      PrivacyPolicyCallback callback) {
        showPolicy(context, container, darkMode, themeColor, callback);
    }

    public static void showPolicyView(Activity context, PrivacyPolicyConfig config) {
        // This check runs only in debug mode and only shows a toast; an invalid info still shows
        // the bar.
        if (Logger.debugMode && config.getCallback() != null) {
            PrivacyPolicyInfo policyInfo = config.getCallback().getPolicyInfo();
            if (policyInfo != null && !policyInfo.isValid()) {
                ToastUtils.show(context, "隐私政策配置有误!");
            }
        }
        // A container that already holds a bar shows that bar again, so repeated calls do not
        // stack several bars.
        ViewGroup container = config.getContainer();
        if (container == null) {
            container = context.findViewById(android.R.id.content);
        }
        Object shownView = container.getTag(R.id.privacy_bottom_view_tag);
        // A reused bar keeps the config it was built with, so the config passed in this call is
        // then ignored.
        PrivacyPolicyBottomView view = shownView instanceof PrivacyPolicyBottomView
                ? (PrivacyPolicyBottomView) shownView : new PrivacyPolicyBottomView(context, config);
        view.show();
    }
}
