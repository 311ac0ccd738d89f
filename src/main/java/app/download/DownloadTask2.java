/*
 * Wraps one DownloadTask as a Runnable that runs a Downloader on whatever thread executes it, and
 * relays start, progress and end to DownloadService2 on the main thread. create checks the url and
 * path, and the constructor then picks the factory's downloader, wrapping it in GatedDownloader
 * when the task has a group. run posts the start, blocks in download with the shared CancelState
 * and this object as progress listener, sets finished, then posts the result. The caller sets and
 * reads paused and queued; cancel only sets the CancelState handed to the downloader.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.download4.DownloadService2;
import util.AppContext;
import util.CancelState;
import util.Logger;
import util.ToastUtils;

final class DownloadTask2 implements Runnable, ProgressListener {

    private final DownloadService2 service;
    private final Downloader downloader;
    /**
     * Cancel flag shared with the downloader: cancel() sets it, and isCancelled() reads it back.
     */
    private final CancelState controller;
    private final DownloadTask task;
    /**
     * Bound to the main looper, so every service callback below runs on the main thread, whichever
     * thread runs run() or reports progress.
     */
    private final Handler handler;
    private boolean paused;
    private boolean queued;
    /**
     * Volatile because run() writes it on the worker thread while isFinished() may be read from
     * another thread.
     */
    private volatile boolean finished;

    private DownloadTask2(DownloadService2 service, DownloadTask task) {
        this.service = service;
        this.controller = new CancelState();
        this.task = task;
        this.handler = new Handler(Looper.getMainLooper());
        // Without a group the factory's downloader is used as is; with one, it is wrapped in
        // GatedDownloader together with the task's mode and group.
        if (task.getGroup() == null) {
            downloader = task.getDownloaderFactory().getDownloader();
        } else {
            downloader = new GatedDownloader(task.getDownloaderFactory().getDownloader()
                    , task.getMode(), task.getGroup());
        }
    }

    public static DownloadTask2 create(DownloadService2 service, DownloadTask task) {
        if (task.getUrl() == null) {
            throw new NullPointerException("DownloadTask : DownloadUrl cannot be null");
        } else if (task.getPath() == null) {
            throw new NullPointerException("DownloadTask : DownloadSaveFilePath cannot be null");
        }
        // Any positive throttle value shows a toast message on the caller's thread before the task
        // is built.
        if (task.getThrottle() > 0) {
            ToastUtils.show(AppContext.getInstance().getContext(), "正在使用弱网环境,请在正式版时取消此操作");
        }
        return new DownloadTask2(service, task);
    }

    private void notifyEnd(final String url, final int result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                service.onChildEnd(url, result);
            }
        });
    }

    private void notifyStart(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                service.onChildStart(url);
            }
        });
    }

    public void cancel() {
        controller.cancel();
    }

    @Override
    public void onProgress(final String url, final long downloadSize, final long totalSize) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                service.onChildProgress(url, downloadSize, totalSize);
            }
        });
    }

    public boolean isCancelled() {
        return controller.isCancelled();
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean pause) {
        this.paused = pause;
    }

    @Override
    public void run() {
        notifyStart(task.getUrl());
        // Blocks until the downloader returns; the int result goes to onChildEnd unchanged.
        int result = downloader.download(task, controller, this);
        if (Logger.DEBUG) {
            Log.i("Downloader", "onDownloadEnd url:" + task.getUrl() + " result :" + result);
        }
        // Set before the end is posted, so isFinished() is already true when service.onChildEnd
        // runs on the main thread.
        finished = true;
        notifyEnd(task.getUrl(), result);
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isQueued() {
        return queued;
    }

    public void setQueued(boolean queued) {
        this.queued = queued;
    }

    @Override
    public String toString() {
        return "DownloadTask{" +
                "mDownloadUrl=" + task.getUrl() +
                '}';
    }
}
