package path;

/**
 * The path of the file the photo editor saved last, so the preview can move to that file once it
 * is inserted into the list it shows.
 */
public class PathStore {
    private static final PathStore INSTANCE = new PathStore();

    private volatile String lastPath;

    public static PathStore getInstance() {
        return INSTANCE;
    }

    public String getLastPath() {
        return lastPath;
    }

    public void setLastPath(String lastPath) {
        this.lastPath = lastPath;
    }
}
