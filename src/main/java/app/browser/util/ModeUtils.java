/*
 * Reports a mode number: getCurrentMode always returns 1, so isModeOne is true and the other
 * checks are false.
 */
package app.browser.util;

public class ModeUtils {
    public static int getCurrentMode() {
        return 1;
    }

    public static boolean isModeSeven() {
        return getCurrentMode() == 7;
    }

    public static boolean isModeOne() {
        return getCurrentMode() == 1;
    }

    public static boolean isModeThree() {
        return getCurrentMode() == 3;
    }
}
