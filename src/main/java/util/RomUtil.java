package util;

import android.os.Build;

/**
 * Tells the phone maker's system apart by Build.MANUFACTURER / Build.BRAND.
 */
public class RomUtil {

    private static boolean is(String vendor) {
        return vendor.equalsIgnoreCase(Build.MANUFACTURER) || vendor.equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isXiaomi() {
        return is("xiaomi") || is("redmi");
    }

    public static boolean isHuawei() {
        return is("huawei");
    }

    /** Honor phones run Huawei's system. */
    public static boolean isHuaweiBased() {
        return is("honor");
    }

    public static boolean isOppo() {
        return is("oppo") || is("realme");
    }

    public static boolean isGenericRom() {
        return is("vivo");
    }

    public static boolean isDefaultRom() {
        return is("samsung");
    }

    public static boolean isCustomRom() {
        return is("meizu");
    }

    public static boolean isAltRom() {
        return is("oneplus");
    }

    /** Oppo and Vivo report a notch through their own system features. */
    public static boolean isVendorNotchRom() {
        return isOppo() || isGenericRom();
    }
}
