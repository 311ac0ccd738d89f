package util;

import android.os.Build;

import java.util.Locale;

/**
 * Facts about the device.
 */
public class DeviceUtils {

    /**
     * Makers whose ROMs keep their own permission screens instead of the stock app settings.
     */
    public static boolean isSpecialRom() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        return maker.contains("xiaomi") || maker.contains("huawei") || maker.contains("honor") || maker.contains("oppo")
                || maker.contains("vivo") || maker.contains("meizu") || maker.contains("realme") || maker.contains("oneplus");
    }

    /**
     * Whether the system runs in night mode.
     */
    public static boolean isDarkTheme() {
        int mode = AppContext.getInstance().getApplication().getResources().getConfiguration().uiMode
                & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
        return mode == android.content.res.Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Makers whose Android 9 builds draw media notifications in their own colours.
     */
    public static boolean isSpecialDevice() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        return maker.contains("huawei") || maker.contains("honor");
    }
}
