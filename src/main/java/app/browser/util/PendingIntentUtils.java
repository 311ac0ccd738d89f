package app.browser.util;

import java.util.concurrent.atomic.AtomicInteger;

import util.BundleUtil;

/** Request codes and flags for the widget buttons' pending intents. */
public class PendingIntentUtils {

    private static final AtomicInteger requestCode = new AtomicInteger((int) (System.currentTimeMillis() & 0xFFFF));

    /** A new code on every call, so no two pending intents replace each other. */
    public static int generateRequestCode() {
        return requestCode.incrementAndGet();
    }

    public static int pendingFlags(int flags) {
        return BundleUtil.getPendingFlags(flags);
    }
}
