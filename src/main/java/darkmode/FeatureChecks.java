package darkmode;

import androidx.webkit.WebViewFeature;

/**
 * Whether the installed WebView supports a feature. Algorithmic darkening is served by the
 * force-dark feature of the WebView support library used here.
 */
public class FeatureChecks {

    public static boolean isSupported(String feature) {
        try {
            if ("ALGORITHMIC_DARKENING".equals(feature)) {
                return WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK);
            }
            return WebViewFeature.isFeatureSupported(feature);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
