/*
 * Process-wide preference store backed by "security_sp", created lazily with double-checked
 * locking; the volatile field ensures other threads see a fully built instance. It persists a key
 * error count that defaults to 0.
 */
package security;

import prefs.BasePreferences;

public class SecurityPrefs extends BasePreferences {

    private static volatile SecurityPrefs instance;

    private SecurityPrefs() {
        super("security_sp");
    }

    public static SecurityPrefs getInstance() {
        if (instance == null) {
            synchronized (SecurityPrefs.class) {
                if (instance == null) {
                    instance = new SecurityPrefs();
                }
            }
        }
        return instance;
    }

    public int getKeyErrorCount() {
        return getInt("key_error_count", 0);
    }

    public void setKeyErrorCount(int keyErrorCount) {
        putInt("key_error_count", keyErrorCount);
    }
}
