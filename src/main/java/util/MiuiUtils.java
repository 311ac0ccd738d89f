package util;

/**
 * Whether the device runs Xiaomi's MIUI.
 */
public class MiuiUtils {

    public static boolean isMiui() {
        return RomUtil.isXiaomi();
    }
}
