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

import downloadapi.BatchDownloadRequest;
import downloadapi.DownloadListener;
import downloadapi.DownloadRequest;
import downloadapi.LongClickHandler;
import downloadapi.PathResolver;
import downloadapi.SingleDownloadRequest;

import util.ListUtils;
import util.Logger;
import util.MainThreadExecutor;

import app.concurrent.ThreadPools;

/**
 * Keeps one running task per URL and one state per tag, all guarded by `lock`. Mutating entry
 * points re-post themselves to the main thread and run only when the lock is not already held.
 */
public class DownloadManager implements LongClickHandler {
    private final Map<String, FrameEditTool> tasks
            = new HashMap<>();
    private final Map<String, DownloadTagState> tagStates
            = new HashMap<>();
    private final Object lock = new Object();
    private final Set<DownloadListener> listeners = new HashSet<>();
    private int defaultPriority;
    private String defaultGroup;

    /**
     * Reuses a live task for the same URL and creates a new one once the old task has finished.
     * The tag state is created only on the first request for that tag. The request's listener
     * always replaces the previous one.
     */
    private FrameEditTool obtainTask(DownloadTask task, DownloadRequest request) {
        FrameEditTool progressQueryTask;
        synchronized (lock) {
            progressQueryTask = tasks.get(task.getUrl());
            DownloadTagState tagState = tagStates.get(request.getTag());
            if (progressQueryTask == null || progressQueryTask.isFinished()) {
                progressQueryTask = FrameEditTool.create(this, task);
                tasks.put(task.getUrl(), progressQueryTask);
            }
            if (tagState == null) {
                if (request instanceof SingleDownloadRequest) {
                    String tag = ((SingleDownloadRequest) request).getTag();
                    String url = ((SingleDownloadRequest) request).getUrl();
                    tagState = new SingleFileTagState(this, tag, url);
                } else if (request instanceof BatchDownloadRequest) {
                    String tag = ((BatchDownloadRequest) request).getTag();
                    List<String> urls = ((BatchDownloadRequest) request).getUrls();
                    long totalSize = ((BatchDownloadRequest) request).getTotalSize();
                    tagState = new MultiFileTagState(this, tag, urls, totalSize);
                } else {
                    throw new IllegalArgumentException("Unknown download request!");
                }
                tagStates.put(tagState.getTag(), tagState);
            }
            tagState.attachListener(request.getListener());
        }
        return progressQueryTask;
    }

    private void enqueueBatch(BatchDownloadRequest request) {
        final String group;
        final int mode;
        if (request.getGroup() != null) {
            group = request.getGroup();
            mode = request.getMode();
        } else {
            group = defaultGroup;
            mode = defaultPriority;
        }
        List<String> urls = request.getUrls();
        for (String url: urls) {
            DownloadTask task = new DownloadTask()
                    .setUrl(url)
                    .setPath(request.getPathResolver().resolve(url))
                    .setPriority(request.getPriority())
                    .setThrottle(request.getThrottle())
                    .setGroup(group)
                    .setMode(mode)
                    .setChunkSize(request.getChunkSize())
                    .setThreads(request.getThreads())
                    .setRetries(request.getRetries())
                    .setUseCdn(request.isUseCdn());
            // prepare runs once per URL inside the loop, before the task is obtained.
            request.prepare();
            FrameEditTool progressQueryTask = obtainTask(task
                    .setCallback(null)
                    .setDownloaderFactory(request.getDownloaderFactory()), request);
            // The queued flag keeps a shared task from being submitted to the executor twice when
            // several requests name the same URL.
            if (!progressQueryTask.isQueued()) {
                progressQueryTask.setQueued(true);
                request.getExecutor().execute(progressQueryTask);
            }
        }
    }

    private void enqueueSingle(SingleDownloadRequest request) {
        final String group;
        final int mode;
        if (request.getGroup() != null) {
            group = request.getGroup();
            mode = request.getMode();
        } else {
            group = defaultGroup;
            mode = defaultPriority;
        }

        String url = request.getUrl();
        DownloadTask task = new DownloadTask()
                .setUrl(url)
                .setPath(request.getPathResolver().resolve(url))
                .setPriority(request.getPriority())
                .setThrottle(request.getThrottle())
                .setGroup(group)
                .setMode(mode)
                .setChunkSize(request.getChunkSize())
                .setThreads(request.getThreads())
                .setRetries(request.getRetries())
                .setUseCdn(request.isUseCdn());
        request.prepare();
        FrameEditTool progressQueryTask = obtainTask(task
                .setCallback(null)
                .setDownloaderFactory(request.getDownloaderFactory()), request);
        if (!progressQueryTask.isQueued()) {
            progressQueryTask.setQueued(true);
            request.getExecutor().execute(progressQueryTask);
        }
    }

    @Override
    public void attach(
            final String tag,
            final String parentTag,
            final DownloadListener listener
    ) {
        if (ThreadPools.isMainThread() && !Thread.holdsLock(lock)) {
            synchronized (lock) {
                DownloadTagState tagState = tagStates.get(tag);
                if (tagState != null) {
                    tagState.attachListener(listener);
                } else {
                    // An unknown tag is attached only when its parent is a running URL key. It
                    // then becomes a single-file view of that task; otherwise the listener is
                    // dropped.
                    if (parentTag != null && tasks.containsKey(parentTag)) {
                        DownloadTagState state = new SingleFileTagState(this, tag, parentTag);
                        state.attachListener(listener);
                        tagStates.put(tag, state);
                    }
                }
            }
        } else {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    attach(tag, parentTag, listener);
                }
            });
        }
    }

    @Override
    public void detach(DownloadListener listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }

    @Override
    public void reportProgress(String tag, long downloaded, long total) {
        synchronized (lock) {
            for (Map.Entry<String, DownloadTagState> entry: tagStates.entrySet()) {
                DownloadTagState state = entry.getValue();
                state.onProgress(tag, downloaded, total);
            }
        }
    }

    /**
     * These notify methods iterate `listeners` without taking the lock.
     */
    @Override
    public void reportStart(String tag) {
        for (DownloadListener listener: listeners) {
            listener.onStart(tag);
        }
    }

    /**
     * Tag states are cancelled before the tasks so that their listeners hear code 3 before the
     * workers stop.
     */
    @Override
    public void cancelAll() {
        if (ThreadPools.isMainThread() && !Thread.holdsLock(lock)) {
            synchronized (lock) {
                for (Map.Entry<String, DownloadTagState> entry: tagStates.entrySet()) {
                    entry.getValue().cancel();
                }
                tagStates.clear();

                for (Map.Entry<String, FrameEditTool> entry: tasks.entrySet()) {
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
        for (DownloadListener listener: listeners) {
            listener.onProgress(tag, downloaded, total);
        }
    }

    @Override
    public void notifyEnd(final String tag, final int result) {
        for (DownloadListener listener: listeners) {
            listener.onEnd(tag, result);
        }
    }

    @Override
    public void notifyChildStart(String tag) {
        synchronized (lock) {
            for (Map.Entry<String, DownloadTagState> entry: tagStates.entrySet()) {
                entry.getValue().onChildStart(tag);
            }
        }
    }

    @Override
    public void notifyChildEnd(final String tag, final int result) {
        synchronized (lock) {
            for (Map.Entry<String, DownloadTagState> entry: tagStates.entrySet()) {
                entry.getValue().onChildEnd(tag, result);
            }
            // The child tag is a URL key here, so the finished task is removed and a later enqueue
            // of that URL starts fresh.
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

    /**
     * A live, unfinished state wins. Otherwise the tag counts as 3 only if every URL resolves to a
     * non-empty file, and an empty URL list also gives 3.
     */
    @Override
    public int getTagStatus(String tag, List<String> urls, PathResolver resolver) {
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

    /**
     * Cancels breadth-first. For each cancelled state, every remaining state that depends on any
     * of its child tags is queued too. The contains check keeps a tag from being queued twice, and
     * states already removed are skipped.
     */
    @Override
    public void cancelByTag(final String tag) {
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

                    FrameEditTool targetTask = tasks.remove(state.getTag());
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
                    cancelByTag(tag);
                }
            });
        }
    }

    @Override
    public int getStatus(String tag, String url, PathResolver resolver) {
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

    /**
     * Replaying null only clears every tag's listener. No download is restarted here.
     */
    @Override
    public void resumeAll() {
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
                    resumeAll();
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
    public void enqueue(DownloadRequest request) {
        if (ThreadPools.isMainThread() && !Thread.holdsLock(lock)) {
            if (request instanceof SingleDownloadRequest) {
                enqueueSingle((SingleDownloadRequest) request);
            } else if (request instanceof BatchDownloadRequest) {
                enqueueBatch((BatchDownloadRequest) request);
            }
        } else {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    enqueue(request);
                }
            });
        }
    }
}
