package downloader;

/**
 * Tells where the file downloaded from a URL is saved.
 */
public interface SavePathProvider {
    String getSavePath(String url);
}
