/*
 * Holds the settings for one URL download as a mutable set whose setters return the same instance
 * for chaining. DownloadManager fills it from a request, and downloaders such as HttpDownloader
 * read it.
 */
package app.download;

public class DownloadTask {
    private DownloaderFactory downloaderFactory;
    private int threads;
    private String url;
    private int chunkSize;
    /**
     * HttpDownloader treats 0 as resume from the temp file and 2 as overwrite an existing target.
     * Any other value skips resuming but still reuses a non-empty target file.
     */
    private int fileMode;
    /**
     * Counts extra attempts after socket timeouts only. For example, 2 allows up to three attempts
     * in total.
     */
    private int retries;
    private String path;
    /**
     * Milliseconds HttpDownloader sleeps after each buffer it writes, but only while throttling is
     * enabled in Logger. A value of 0 or less never sleeps.
     */
    private long throttle;
    private String group;
    private int mode;
    private boolean useCdn;

    public int getMode() {
        return mode;
    }

    /**
     * Falls back to a new DefaultDownloaderFactory on every call when no factory has been set.
     */
    public DownloaderFactory getDownloaderFactory() {
        if (downloaderFactory != null) {
            return downloaderFactory;
        }
        return new DefaultDownloaderFactory();
    }
    public String getUrl() {
        return url;
    }

    public int getFileMode() {
        return fileMode;
    }

    public int getRetries() {
        return retries;
    }

    public String getPath() {
        return path;
    }

    public long getThrottle() {
        return throttle;
    }

    public ProgressListener getCallback() {
        return null;
    }

    public String getGroup() {
        return group;
    }

    public boolean isUseCdn() {
        return useCdn;
    }

    public DownloadTask setUseCdn(boolean useCdn) {
        this.useCdn = useCdn;
        return this;
    }

    public DownloadTask setThreads(int threads) {
        this.threads = threads;
        return this;
    }
    public DownloadTask setMode(int mode) {
        this.mode = mode;
        return this;
    }
    public DownloadTask setDownloaderFactory(DownloaderFactory factory) {
        downloaderFactory = factory;
        return this;
    }

    public DownloadTask setUrl(String url) {
        this.url = url;
        return this;
    }
    public DownloadTask setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
        return this;
    }

    public DownloadTask setFileMode(int fileMode) {
        this.fileMode = fileMode;
        return this;
    }

    public DownloadTask setRetries(int retries) {
        this.retries = retries;
        return this;
    }

    public DownloadTask setPath(String path) {
        this.path = path;
        return this;
    }

    public DownloadTask setThrottle(long throttle) {
        this.throttle = throttle;
        return this;
    }

    public DownloadTask setCallback(ProgressListener callback) {
        return this;
    }

    public DownloadTask setGroup(String group) {
        this.group = group;
        return this;
    }
}
