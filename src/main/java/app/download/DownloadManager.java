/*
 * Coordinates downloads. start turns a single-URL or URL-list request into one DownloadTask per
 * URL. It reuses or creates a DownloadTask2 runner for each URL and hands that runner to the
 * request's executor. It also keeps one DownloadTagState per request tag, which aggregates events
 * for that tag's listener. onChildStart, onChildProgress and onChildEnd fan each child event out
 * to every tag state, and tag states reach the globally registered listeners through notifyStart,
 * notifyProgress and notifyEnd. The tasks map, the tagStates map and the listeners set are shared
 * state guarded by one lock. The mutating entry points run only on the main thread while the lock
 * is not held; in any other case they repost themselves through MainThreadExecutor.
 */
package app.download;

import android.util.Log;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.download4.UrlListRequest;
import app.download4.DownloadListener;
import app.download4.DownloadRequest;
import app.download4.DownloadService2;
import app.download4.UrlResolver;
import app.download4.SingleUrlRequest;

import util.ListUtils;
import util.Logger;
import util.MainThreadExecutor;

import app.concurrent.ThreadPools;

public class DownloadManager implements DownloadService2 {
    /**
     * Runners keyed by URL, with at most one entry per URL; an entry is replaced only once its
     * runner has finished.
     */
    private final Map<String, DownloadTask2> tasks
            = new HashMap<>();
    /**
     * Tag states keyed by tag. onChildEnd prunes entries whose state reaches 3, and cancelAll and
     * cancelTask remove them.
     */
    private final Map<String, DownloadTagState> tagStates
            = new HashMap<>();
    /**
     * Guards tasks, tagStates and listeners together, so every read or write of them happens
     * inside synchronized (lock).
     */
    private final Object lock = new Object();
    /**
     * Global listeners that receive the start, progress and end events of every tag through the
     * notify methods.
     */
    private final Set<DownloadListener> listeners = new HashSet<>();
    private int defaultPriority;
    private String defaultGroup;

    /**
     * Under the lock, returns the runner for the task's URL and creates a new one only when none
     * exists or the old one has finished. As a result, two requests for the same URL share one
     * runner. The tag state for the request key is created once, with its type chosen by the
     * request type, and later calls only attach the new request's listener to it. An unknown
     * request type throws IllegalArgumentException with nothing added to tagStates, although a new
     * runner may already have been stored for the URL.
     */
    private DownloadTask2 obtainTask(DownloadTask task, DownloadRequest request) {
        DownloadTask2 runner;
        synchronized (lock) {
            runner = tasks.get(task.getUrl());
            DownloadTagState tagState = tagStates.get(request.getKey());
            if (runner == null || runner.isFinished()) {
                runner = DownloadTask2.create(this, task);
                tasks.put(task.getUrl(), runner);
            }
            if (tagState == null) {
                if (request instanceof SingleUrlRequest) {
                    String tag = ((SingleUrlRequest) request).getKey();
                    String url = ((SingleUrlRequest) request).getUrl();
                    tagState = new UrlProgressHandler(this, tag, url);
                } else if (request instanceof UrlListRequest) {
                    String tag = ((UrlListRequest) request).getKey();
                    List<String> urls = ((UrlListRequest) request).getUrls();
                    long totalSize = ((UrlListRequest) request).getTotalSize();
                    tagState = new MultiFileTagState(this, tag, urls, totalSize);
                } else {
                    throw new IllegalArgumentException("Unknown download request!");
                }
                tagStates.put(tagState.getTag(), tagState);
            }
            tagState.attachListener(request.getListener());
        }
        return runner;
    }

    /**
     * Builds one DownloadTask per URL with the request's settings and a path taken from its
     * resolver. Group and mode come from the request when it has a tag, and from the manager
     * defaults otherwise. The queued flag keeps a shared runner from being submitted to an
     * executor twice. A URL whose runner is already queued only gains the tag state and listener.
     */
    private void enqueueBatch(UrlListRequest request) {
        final String group;
        final int mode;
        if (request.getTag() != null) {
            group = request.getTag();
            mode = request.getMode();
        } else {
            group = defaultGroup;
            mode = defaultPriority;
        }
        List<String> urls = request.getUrls();
        for (String url: urls) {
            DownloadTask task = new DownloadTask()
                    .setUrl(url)
                    .setPath(request.getResolver().resolve(url))
                    .setFileMode(request.getFileMode())
                    .setThrottle(request.getThrottle())
                    .setGroup(group)
                    .setMode(mode)
                    .setChunkSize(request.getChunkSize())
                    .setThreads(request.getThreadCount())
                    .setRetries(request.getRetries())
                    .setUseCdn(request.isUseCdn());
            request.prepare();
            DownloadTask2 runner = obtainTask(task
                    .setCallback(null)
                    .setDownloaderFactory(request.getDownloaderFactory()), request);
            if (!runner.isQueued()) {
                runner.setQueued(true);
                request.getExecutor().execute(runner);
            }
        }
    }

    /**
     * Does the same work as enqueueBatch for a single URL, with the same group, mode and queueing
     * rules.
     */
    private void enqueueSingle(SingleUrlRequest request) {
        final String group;
        final int mode;
        if (request.getTag() != null) {
            group = request.getTag();
            mode = request.getMode();
        } else {
            group = defaultGroup;
            mode = defaultPriority;
        }

        String url = request.getUrl();
        DownloadTask task = new DownloadTask()
                .setUrl(url)
                .setPath(request.getResolver().resolve(url))
                .setFileMode(request.getFileMode())
                .setThrottle(request.getThrottle())
                .setGroup(group)
                .setMode(mode)
                .setChunkSize(request.getChunkSize())
                .setThreads(request.getThreadCount())
                .setRetries(request.getRetries())
                .setUseCdn(request.isUseCdn());
        request.prepare();
        DownloadTask2 runner = obtainTask(task
                .setCallback(null)
                .setDownloaderFactory(request.getDownloaderFactory()), request);
        if (!runner.isQueued()) {
            runner.setQueued(true);
            request.getExecutor().execute(runner);
        }
    }

    @Override
    public void attachListener(
            final String tag,
            final String parentTag,
            final DownloadListener listener
    ) {
        // Only the main thread may touch the maps directly, and only when it is not already inside
        // a locked section. A call made while the lock is held is posted to run later. An example
        // is MultiFileTagState calling cancelTask from inside onChildEnd's loop over tagStates;
        // posting the call keeps that map from being modified mid-iteration.
        if (ThreadPools.isMainThread() && !Thread.holdsLock(lock)) {
            synchronized (lock) {
                DownloadTagState tagState = tagStates.get(tag);
                if (tagState != null) {
                    tagState.attachListener(listener);
                } else {
                    // When the tag is unknown but parentTag is a key of tasks (a URL with a
                    // runner), a UrlProgressHandler bound to that URL is created. Otherwise the
                    // listener is dropped.
                    if (parentTag != null && tasks.containsKey(parentTag)) {
                        DownloadTagState state = new UrlProgressHandler(this, tag, parentTag);
                        state.attachListener(listener);
                        tagStates.put(tag, state);
                    }
                }
            }
        } else {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    attachListener(tag, parentTag, listener);
                }
            });
        }
    }

    @Override
    public void unregisterListener(DownloadListener listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }

    /**
     * Every tag state receives every child event and filters by its own child tags. This runs
     * under the lock, so any listener callbacks fired from here run while the lock is held.
     */
    @Override
    public void onChildProgress(String tag, long downloaded, long total) {
        synchronized (lock) {
            for (Map.Entry<String, DownloadTagState> entry: tagStates.entrySet()) {
                DownloadTagState state = entry.getValue();
                state.onProgress(tag, downloaded, total);
            }
        }
    }

    /**
     * These notify methods iterate a copy of `listeners` taken under the lock.
     */
    @Override
    public void notifyStart(String tag) {
        // The copy also lets a callback register or unregister a listener without disturbing this
        // loop.
        Set<DownloadListener> snapshot;
        synchronized (lock) {
            snapshot = new HashSet<>(listeners);
        }
        for (DownloadListener listener: snapshot) {
            listener.onStart(tag);
        }
    }

    @Override
    public void cancelAll() {
        // Tag states are cancelled first, so their listeners receive onEnd with 3 before the
        // runners are cancelled. Both maps are then emptied. The same main-thread and lock guard
        // as attachListener applies.
        if (ThreadPools.isMainThread() && !Thread.holdsLock(lock)) {
            synchronized (lock) {
                for (Map.Entry<String, DownloadTagState> entry: tagStates.entrySet()) {
                    entry.getValue().cancel();
                }
                tagStates.clear();

                for (Map.Entry<String, DownloadTask2> entry: tasks.entrySet()) {
                    if (Logger.DEBUG) {
                        Log.i("Downloader", "cancelAll tag:" + entry.getKey());
                    }
                    entry.getValue().cancel();
                }
                tasks.clear();
            }
        } else {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    cancelAll();
                }
            });
        }
    }

    @Override
    public void notifyProgress(String tag, long downloaded, long total) {
        Set<DownloadListener> snapshot;
        synchronized (lock) {
            snapshot = new HashSet<>(listeners);
        }
        for (DownloadListener listener: snapshot) {
            listener.onProgress(tag, downloaded, total);
        }
    }

    @Override
    public void notifyEnd(final String tag, final int result) {
        Set<DownloadListener> snapshot;
        synchronized (lock) {
            snapshot = new HashSet<>(listeners);
        }
        for (DownloadListener listener: snapshot) {
            listener.onEnd(tag, result);
        }
    }

    @Override
    public void onChildStart(String tag) {
        synchronized (lock) {
            for (Map.Entry<String, DownloadTagState> entry: tagStates.entrySet()) {
                entry.getValue().onChildStart(tag);
            }
        }
    }

    @Override
    public void onChildEnd(final String tag, final int result) {
        synchronized (lock) {
            for (Map.Entry<String, DownloadTagState> entry: tagStates.entrySet()) {
                entry.getValue().onChildEnd(tag, result);
            }
            tasks.remove(tag);

            // 移除已结束的标签状态
            ListUtils.removeMatching(tagStates, new ListUtils.Filter<Map.Entry<String, DownloadTagState>>() {
                @Override
                public boolean accept(Map.Entry<String, DownloadTagState> object) {
                    return object.getValue().getState() == 3;
                }
            });
            if (Logger.DEBUG) {
                Log.i("Downloader", "onDownloadEnd mDownloadTaskCache剩余:"+tasks.size()+" mDownloadTagStateCache剩余:"+tagStates.size());
            }
        }
    }

    @Override
    public float getProgress(String tag) {
        synchronized (lock) {
            DownloadTagState progressTagState = tagStates.get(tag);
            if (progressTagState != null) {
                return progressTagState.getProgress();
            }
            return 0;
        }
    }

    @Override
    public int getGroupState(String tag, List<String> urls, UrlResolver resolver) {
        synchronized (lock) {
            DownloadTagState state = tagStates.get(tag);
            if (state != null) {
                int ret = state.getState();
                if (ret != 3) {
                    return ret;
                }
            }
        }

        for (String url: urls) {
            File file = new File(resolver.resolve(url));
            if (!file.exists() || file.length() <= 0) {
                return 0;
            }
        }
        return 3;
    }

    @Override
    public void cancelTask(final String tag) {
        if (ThreadPools.isMainThread() && !Thread.holdsLock(lock)) {
            synchronized (lock) {
                List<String> tagAwaitingCancel = new LinkedList<>();
                tagAwaitingCancel.add(tag);
                while (!tagAwaitingCancel.isEmpty()) {
                    String currentTag = tagAwaitingCancel.remove(0);
                    if (Logger.DEBUG) {
                        Log.i("Downloader", "cancelByTag tag:" + currentTag);
                    }
                    DownloadTagState state = tagStates.remove(currentTag);
                    if (state == null) {
                        continue;
                    }
                    state.cancel();

                    DownloadTask2 targetTask = tasks.remove(state.getTag());
                    if (targetTask != null) {
                        if (Logger.DEBUG) {
                            Log.i("Downloader", "cancelByTag targetTask:" + state.getTag());
                        }
                        targetTask.cancel();
                    }

                    List<String> dependentTags = state.getDependentTags();
                    Collection<DownloadTagState> stateCollection = tagStates.values();
                    for (String dependentTag : dependentTags) {
                        for (DownloadTagState dependentState: stateCollection) {
                            if (dependentState.dependsOn(dependentTag)) {
                                String dependentStateTag = dependentState.getTag();
                                if (!tagAwaitingCancel.contains(dependentStateTag)) {
                                    tagAwaitingCancel.add(dependentStateTag);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    cancelTask(tag);
                }
            });
        }
    }

    @Override
    public int getState(String tag, String url, UrlResolver resolver) {
        synchronized (lock) {
            DownloadTagState state = tagStates.get(tag);
            if (state != null) {
                int ret = state.getState();
                if (ret != 3) {
                    return ret;
                }
            }
        }
        File file = new File(resolver.resolve(url));
        if (!file.exists() || file.length() <= 0) {
            return 0;
        }
        return 3;
    }

    @Override
    public void detachAllListeners() {
        if (ThreadPools.isMainThread() && !Thread.holdsLock(lock)) {
            synchronized (lock) {
                for (Map.Entry<String, DownloadTagState> entry: tagStates.entrySet()) {
                    entry.getValue().attachListener(null);
                }
            }
        } else {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    detachAllListeners();
                }
            });
        }
    }

    @Override
    public void registerListener(DownloadListener listener) {
        synchronized (lock) {
            listeners.add(listener);
        }
    }

    @Override
    public void start(DownloadRequest request) {
        if (ThreadPools.isMainThread() && !Thread.holdsLock(lock)) {
            if (request instanceof SingleUrlRequest) {
                enqueueSingle((SingleUrlRequest) request);
            } else if (request instanceof UrlListRequest) {
                enqueueBatch((UrlListRequest) request);
            }
        } else {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    start(request);
                }
            });
        }
    }
}
