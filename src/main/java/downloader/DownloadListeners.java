package downloader;

import resource.DownloadHelper;

/**
 * Registry of the screens following shop downloads (see DownloadHelper): a listener registered
 * with a key hears about that download only, one registered without a key about all.
 */
public class DownloadListeners {

    public static void register(DownloadListener listener) {
        DownloadHelper.addGlobalListener(listener);
    }

    public static void addListener(DownloadListener listener) {
        DownloadHelper.addGlobalListener(listener);
    }

    public static void register(String key, DownloadListener listener) {
        DownloadHelper.addListener(key, listener);
    }

    public static void addListener(String key, DownloadListener listener) {
        DownloadHelper.addListener(key, listener);
    }

    public static void download(String key, DownloadListener listener) {
        DownloadHelper.addListener(key, listener);
    }

    public static void unregister(DownloadListener listener) {
        DownloadHelper.removeListener(listener);
    }

    public static void removeListener(DownloadListener listener) {
        DownloadHelper.removeListener(listener);
    }

    public static void clearAll() {
        DownloadHelper.clearListeners();
    }

    private static final java.util.Map<app.download4.DownloadListener, DownloadListener> bridges = new java.util.HashMap<>();

    /**
     * A shop dialog's listener (progress, then onEnd with the finish code: 0 done) told about
     * every download.
     */
    public static synchronized void registerListener(final app.download4.DownloadListener listener) {
        DownloadListener bridge = new DownloadListener() {
            @Override
            public void onDownloadProgress(String key, long current, long total) {
                listener.onProgress(key, current, total);
            }

            @Override
            public void onDownloadFinish(String key, int status) {
                if (status == 0) {
                    listener.onStart(key);
                }
                listener.onEnd(key, status);
            }
        };
        bridges.put(listener, bridge);
        DownloadHelper.addGlobalListener(bridge);
    }

    public static synchronized void unregisterListener(app.download4.DownloadListener listener) {
        DownloadListener bridge = bridges.remove(listener);
        if (bridge != null) {
            DownloadHelper.removeListener(bridge);
        }
    }

    // The media module's video downloads (DownloadRequest), keyed by URL.
    private static final DownloadListeners INSTANCE = new DownloadListeners();
    private static final java.util.Map<String, DownloadRequest> requests = new java.util.concurrent.ConcurrentHashMap<>();

    public static DownloadListeners getInstance() {
        return INSTANCE;
    }

    public static void start(DownloadRequest request) {
        requests.put(request.getUrl(), request);
        request.getExecutor().execute(request);
    }

    public static void cancel(String url) {
        DownloadRequest request = requests.remove(url);
        if (request != null) {
            request.cancel();
        }
    }

    /** Percent received of the download with this URL, 0 when unknown. */
    public float getProgress(String url) {
        DownloadRequest request = requests.get(url);
        return request == null ? 0 : request.getProgress();
    }
}
