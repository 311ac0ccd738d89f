/*
 * Shared settings: public mutable static fields hold app-wide values that the theme loaders read
 * for their server prefix and fallback config paths. Instance fields carry defaults for cache,
 * wallpaper, skin and screen values, and the instance methods return fixed values.
 */
package theme2;

public abstract class StyleConfig {
    public static int appVersionCode = 110;
    public static String lastUpdateTime = "";
    public static String appChannel = "";
    /**
     * ThemeConfigParser starts from this prefix when building picture URLs, unless the XML's
     * themes tag has its own server attribute.
     */
    public static String serverPrefix = "";
    /**
     * ThemeVersionConfig returns this as its fallback version path in both test and normal mode.
     */
    public static String versionConfigPath = "";
    /**
     * ThemeConfigParser returns this as its fallback config path in both test and normal mode.
     */
    public static String themeConfigPath = "";
    public static String updateUrl =
            "https://downloads.example/releases/app_update.xml";

    public boolean enabled = false;
    public boolean loopEnabled = false;
    public int cacheVersion = 0;
    public String cachePath = "";
    public int[] cacheSizes = new int[0];
    public String wallpaperBaseUrl = "file:///android_asset/wallpaper/";
    public String[] skinNames = new String[0];
    public String[] skinPaths = new String[0];
    public String[] skinIcons = new String[0];
    public int screenWidth = 720;
    public int screenHeight = 1280;
    public int[] screenDensities = new int[0];

    /** The screen style of the clean overview: the device mode (app.util.DeviceUtil, 0 or 3). */
    public static int getStyle(android.content.Context context) {
        return app.util.DeviceUtil.getModeFor(context);
    }

    /** No style of this app draws its screens immersive (full screen, night bars). */
    public static boolean isImmersive() {
        return false;
    }

    public int getLayoutMode() {
        return 1;
    }

    public boolean isAutoPlay() {
        return false;
    }

    public boolean isEnabled() {
        return true;
    }
}
