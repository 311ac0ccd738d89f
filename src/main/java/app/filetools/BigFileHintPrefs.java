/*
 * Stores one boolean flag in a preferences store named "bigfile_hint", reached through a lazily
 * created, lock-guarded single instance. The flag reads false until setBigFileHint has written it.
 */
package app.filetools;

/**
 * 大文件扫描默认hint
 */
public class BigFileHintPrefs extends prefs.BasePreferences {
    private static BigFileHintPrefs instance;

    public static BigFileHintPrefs getInstance() {
        if (instance == null) {
            synchronized (BigFileHintPrefs.class) {
                if (instance == null) {
                    instance = new BigFileHintPrefs();
                }
            }
        }
        return instance;
    }

    private BigFileHintPrefs() {
        super("bigfile_hint");
    }

    public boolean isBigFileHint() {
        return getBoolean("key_bigfile_hint", false);
    }

    public void setBigFileHint(boolean bigFileHint) {
        putBoolean("key_bigfile_hint", bigFileHint);
    }
}
