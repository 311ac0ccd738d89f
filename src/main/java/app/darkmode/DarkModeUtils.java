/*
 * Switches WebView algorithmic darkening on or off by setting force-dark through WebSettingsCompat
 * on the given settings.
 */
package app.darkmode;

import android.webkit.WebSettings;

import androidx.webkit.WebSettingsCompat;

/**
 * Darkens web pages for night mode.
 */
public class DarkModeUtils {

    public static void setAlgorithmicDarkening(WebSettings settings, boolean enabled) {
        WebSettingsCompat.setForceDark(settings, enabled ? WebSettingsCompat.FORCE_DARK_ON : WebSettingsCompat.FORCE_DARK_OFF);
    }
}
