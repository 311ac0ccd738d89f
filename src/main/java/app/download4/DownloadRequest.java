/*
 * Shared settings for a download request: grouping, executor, downloader factory, resolver, mode,
 * thread count, timeouts, listener, key and tuning values, plus the start time stamped by prepare.
 * Subclasses supply getKey and getListener and their own chained setters.
 */
package app.download4;

import java.util.concurrent.Executor;

import app.concurrent.ThreadPools;
import app.download.DownloaderFactory;

public abstract class DownloadRequest {
    protected int groupId;
    protected Executor executor;
    protected DownloaderFactory downloaderFactory;
    protected UrlResolver resolver;
    protected String tag;
    protected int mode;
    protected int threadCount = 1; // 默认单线程下载
    protected int connectTimeout = 30000;
    protected int readTimeout = 15000;
    protected DownloadListener listener;
    protected long startTime;
    protected String key;
    /**
     * Requests start enabled; only a subclass setter turns this off.
     */
    protected boolean enabled = true;
    protected long throttle;
    protected int chunkSize;
    protected int retries;
    protected boolean useCdn;

    public boolean isEnabled() {
        return enabled;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getTag() {
        return tag;
    }

    public int getMode() {
        return mode;
    }

    public int getThreadCount() {
        return threadCount;
    }
    public long getStartTime() {
        return startTime;
    }
    public DownloaderFactory getDownloaderFactory() {
        return downloaderFactory;
    }
    public abstract DownloadListener getListener();
    public abstract String getKey();
    public UrlResolver getResolver() {
        return resolver;
    }
    public Executor getExecutor() {
        // Falls back to the shared network executor on the first call and stores it, so later
        // calls return the same executor.
        if (executor == null)
            executor = ThreadPools.getNetExecutor();
        return executor;
    }
    public int getReadTimeout() {
        return readTimeout;
    }

    /** The file mode HttpDownloader reads (DownloadTask.getFileMode): the mode set on the request. */
    public int getFileMode() {
        return mode;
    }

    public long getThrottle() {
        return throttle;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public int getRetries() {
        return retries;
    }

    public boolean isUseCdn() {
        return useCdn;
    }

    /** Stamps the start time; run before each task of the request is queued. */
    public void prepare() {
        startTime = System.currentTimeMillis();
    }

    public DownloadOptions getOptions() {
        // The base request has no options and returns null.
        return null;
    }
}
