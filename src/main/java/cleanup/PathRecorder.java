/*
 * Process-wide set of recorded paths. Record ignores null and duplicates and keeps first-insertion
 * order. Both methods are synchronized on the one instance, so threads may call them together.
 */
package cleanup;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Remembers the paths chosen for cleaning during this process.
 */
public class PathRecorder {

    private static final PathRecorder INSTANCE = new PathRecorder();
    private final Set<String> paths = new LinkedHashSet<>();

    public static PathRecorder getInstance() {
        return INSTANCE;
    }

    public synchronized void record(String path) {
        if (path != null) {
            paths.add(path);
        }
    }

    public synchronized boolean contains(String path) {
        return paths.contains(path);
    }
}
