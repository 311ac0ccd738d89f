package util;

/**
 * Throttles repeated taps; all callers share one window.
 */
public class ClickUtils {

    private static final long INTERVAL = 500;
    private static long sLastClickTime;

    /**
     * True when at least INTERVAL ms passed since the last allowed click.
     */
    public static boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        if (now - sLastClickTime < INTERVAL) {
            return false;
        }
        sLastClickTime = now;
        return true;
    }

    /** Same rule under the editors' name: true when the click may be handled. */
    public static boolean isFastClick() {
        return isClickAllowed();
    }

    /** Same rule with the shared window: true when the click may be handled. */
    public static boolean canClick() {
        return isClickAllowed();
    }

    /** True when at least interval ms passed since the last allowed click. */
    public static boolean canClick(long interval) {
        long now = System.currentTimeMillis();
        if (now - sLastClickTime < interval) {
            return false;
        }
        sLastClickTime = now;
        return true;
    }
}
