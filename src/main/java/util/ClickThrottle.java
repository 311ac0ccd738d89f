package util;

/**
 * One shared timestamp for the whole app, so all callers throttle together.
 */
public class ClickThrottle {
    private static long lastClickTime = 0;

    public static boolean allowClick() {
        long currentTime = System.currentTimeMillis();
        // The first call is always allowed and starts the window.
        if (lastClickTime == 0) {
            lastClickTime = currentTime;
            return true;
        }

        // An allowed click moves the timestamp, so the next click must again wait one second.
        if (currentTime - lastClickTime >= 1000) {
            lastClickTime = currentTime;
            return true;
        }

        // A click refused within one second restarts the window.
        lastClickTime = currentTime;
        return false;
    }

}
