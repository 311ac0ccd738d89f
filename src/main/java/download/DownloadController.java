/*
 * Keeps one DownloadHandle per tag in a process-wide singleton, so repeated requests for a tag
 * share one handle and its callbacks. request builds a fresh DownloadItem from a FileRequest,
 * restoreTask and restoreTasks wrap items read back from storage, and each handle later submits
 * itself to the pool from getExecutor. Every access to the map locks on the map itself, and
 * handles call removeTask when they are removed.
 */
package download;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.AppContextHolder;

/**
 * Keeps the live download handles by tag and runs them on a small thread pool.
 */
public class DownloadController {

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built controller to
     * other threads.
     */
    private static volatile DownloadController instance;

    /**
     * Insertion-ordered, so removeAll removes handles in the order they were first requested or
     * restored.
     */
    private final Map<String, DownloadHandle> handles = new LinkedHashMap<>();
    private ExecutorService executor;
    private String downloadPath;

    public static DownloadController getInstance() {
        if (instance == null) {
            synchronized (DownloadController.class) {
                if (instance == null) {
                    instance = new DownloadController();
                }
            }
        }
        return instance;
    }

    /** A new task for the request, or the live one already under this tag. */
    public static DownloadHandle request(String tag, FileRequest<?> request) {
        DownloadController controller = getInstance();
        synchronized (controller.handles) {
            DownloadHandle handle = controller.handles.get(tag);
            if (handle == null) {
                DownloadItem item = new DownloadItem();
                item.tag = tag;
                item.url = request.getUrl();
                // The folder is the download path at the moment the task is first created;
                // changing the path later does not move existing tasks.
                item.folder = controller.downloadPath;
                item.status = DownloadItem.NONE;
                item.date = System.currentTimeMillis();
                handle = new DownloadHandle(item, request);
                controller.handles.put(tag, handle);
            }
            return handle;
        }
    }

    public static DownloadHandle restoreTask(DownloadItem item) {
        DownloadController controller = getInstance();
        synchronized (controller.handles) {
            DownloadHandle handle = controller.handles.get(item.tag);
            if (handle == null) {
                // Rows read from storage carry no FileRequest, because that field is transient, so
                // unless the caller attached one the handle gets a header-less GET of the stored
                // url.
                handle = new DownloadHandle(item, item.request != null ? item.request : new FileRequest<>(item.url));
                controller.handles.put(item.tag, handle);
            }
            return handle;
        }
    }

    public static List<DownloadHandle> restoreTasks(List<DownloadItem> items) {
        List<DownloadHandle> list = new ArrayList<>();
        if (items != null) {
            for (DownloadItem item : items) {
                list.add(restoreTask(item));
            }
        }
        return list;
    }

    public DownloadHandle getTask(String tag) {
        synchronized (handles) {
            return handles.get(tag);
        }
    }

    public DownloadHandle getHandle(String tag) {
        return getTask(tag);
    }

    public void removeAll(boolean deleteFiles) {
        List<DownloadHandle> all;
        synchronized (handles) {
            // A copy, because each handle.remove calls removeTask on this same map; iterating the
            // live map would throw ConcurrentModificationException.
            all = new ArrayList<>(handles.values());
        }
        for (DownloadHandle handle : all) {
            handle.remove(deleteFiles);
        }
    }

    void removeTask(String tag) {
        synchronized (handles) {
            handles.remove(tag);
        }
    }

    public void setDownloadPath(String path) {
        this.downloadPath = path;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    synchronized ExecutorService getExecutor() {
        if (executor == null) {
            // Built on first use with the pool size from AppContextHolder, raised to 1 when it is
            // zero or negative; with 3, three downloads run at once and the rest wait in the
            // pool's queue.
            executor = Executors.newFixedThreadPool(Math.max(1, AppContextHolder.getInstance().getPoolSize()));
        }
        return executor;
    }
}
