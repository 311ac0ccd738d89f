package app.browser.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.util.FileOpener;
import app.util.SpeedFormatter;
import util.AppContext;

/**
 * Network helpers of the Wi-Fi speed test screen.
 */
public class WifiUtils {

    /** 0 mobile, 1 Wi-Fi, -1 anything else or no connection. */
    public static int getNetworkType(Context context) {
        return FileOpener.getNetworkType(context);
    }

    /** The SSID of the current Wi-Fi connection, or the given fallback when none is readable. */
    public static String getSsid(String fallback) {
        Context context = AppContext.getInstance().getContext();
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return fallback;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null || "<unknown ssid>".equals(info.getSSID())) {
            return fallback;
        }
        return info.getSSID().replace("\"", "");
    }

    /** Formats a rate given per second. */
    public static String formatSpeed(long perSecond) {
        return SpeedFormatter.formatSpeed(perSecond);
    }
}
