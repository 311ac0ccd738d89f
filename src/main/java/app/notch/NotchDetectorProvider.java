/*
 * Holds one eagerly built instance that picks a NotchDetector once, at class load, from the API
 * level and the RomUtil checks.
 */
package app.notch;

import android.os.Build;

import util.RomUtil;

/**
 * 判断是否是刘海屏幕
 */
public class NotchDetectorProvider {

    private static final NotchDetectorProvider INSTANCE = new NotchDetectorProvider();
    private final NotchDetector detector;

    private NotchDetectorProvider() {
        this.detector = createDetector();
    }

    public static NotchDetectorProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Builds a new detector on each call, and the first matching check wins. It returns null below
     * API 26, or on API 26–27 when no ROM check matches.
     */
    public NotchDetector createDetector() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { /* 28 */
            return new PieNotchDetector();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { /* 26 */
            // isHuawei is tried before isVendorNotchRom and isHuaweiBased after it, so a ROM
            // passing both of the latter gets VendorNotchDetector.
            if (RomUtil.isHuawei()) {
                return new HuaweiNotchDetector();
            } else if (RomUtil.isVendorNotchRom()) {
                return new VendorNotchDetector();
            } else if (RomUtil.isHuaweiBased()) {
                return new HuaweiNotchDetector();
            } else if (RomUtil.isXiaomi()) {
                return new XiaomiNotchDetector();
            }
        }
        return null;
    }
}
