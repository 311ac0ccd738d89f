/*
 * Caches the result of a one-time remote version check in a static state: 0 unchecked, 1 up to
 * date, 2 update available.
 */
package app.update;

import app.http.HttpLoader;

public class VersionChecker {
    private static final Object lock = new Object();
    private static int state; // 0: uncheck  1: up-to-date  2: to-update

    public static int checkVersion(int currentVersion, String updateUrl) {
        if (updateUrl == null) {
            return 1;
        }
        if (state == 0) {
            synchronized (lock) {
                if (state == 0) {
                    AppVersion version = HttpLoader.load(updateUrl, 10000, 10000, new VersionParser());
                    // A null or non-positive result leaves state at 0, so this call returns 0 and
                    // a later call retries. With current 5 and remote 6 the state becomes 2; with
                    // remote 5 it becomes 1.
                    if (version != null && version.getVersion() > 0) {
                        if (currentVersion >= version.getVersion()) {
                            state = 1;
                        } else {
                            state = 2;
                        }
                    }
                }
            }
        }
        return state;
    }

    public static boolean isChecked() {
        return state != 0;
    }


}
