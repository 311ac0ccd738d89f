package download;

import java.util.HashSet;
import java.util.Set;

/** The downloads the user started in this run (by key), so a late result can be told from a wanted one. */
public class DownloadTracker {
    private static final DownloadTracker INSTANCE = new DownloadTracker();
    private final Set<String> keys = new HashSet<>();

    public static DownloadTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void track(String key) {
        keys.add(key);
    }

    public synchronized boolean isTracked(String key) {
        return keys.contains(key);
    }
}
