/*
 * A singleton that runs at most three downloads at a time and queues the rest in insertion order.
 * Files come in through enqueue or addDownload. startTask moves a file into the running map, gives
 * it a progress tracker and a notification id, and starts the request with this object as its
 * TaskListener. The downloader's callbacks update the DownloadFile, save it through DownloadDao
 * and post events to registered listeners. When a file finishes or is removed, the next waiting
 * file takes its slot. Every map is keyed by the file name field, and that same value is passed to
 * the downloader as the request URL.
 */
package app.transfer;

import android.content.Context;
import android.text.TextUtils;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.video.entity.DownloadFile;
import com.prisario.video.service.VideoDownloadService;
import com.prisario.video.service.notification.DownloadNotifyData;

import app.resources.StringRes;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import events.DownloadFinishedEvent;

import downloader.DownloadListeners;
import downloader.DownloadRequest;
import downloader.TaskListener;

import util.AppContext;
import util.FileUtils;
import util.MainThreadExecutor;
import util.ListUtils;

import app.database4.MediaDataFacade;
import app.download.db.DownloadDao;
import app.concurrent.ThreadPools;
import app.music.util.AudioFileChecker;
import app.playback.AudioController;

public class DownloadManager implements TaskListener, TransferProgressTracker.SpeedListener {

    private static volatile DownloadManager instance;

    /**
     * Guards the maps in the methods that synchronize on it; changes to the listener list use this
     * object's own monitor instead.
     */
    private final Object lock = new Object();

    /**
     * Files waiting for a slot, keyed by file name. Insertion order decides which file is promoted
     * next.
     */
    private volatile LinkedHashMap<String, DownloadFile> waitingFiles;

    /**
     * Files now downloading, keyed by file name; its size is the slot count compared against 3.
     */
    private volatile HashMap<String, DownloadFile> downloadingFiles;

    /**
     * One tracker per running file name, created in startTask and released in releaseTask.
     */
    private volatile HashMap<String, TransferProgressTracker> downloaders;

    /**
     * Maps each notification id in use to its running file; the id itself is stored in the file's
     * retry count field.
     */
    private volatile HashMap<Integer, DownloadFile> fileIds;

    /**
     * Iterated by the notify methods on the posted thread, while addListener and removeListener
     * change it under this object's monitor.
     */
    private List<DownloadListener> listeners;

    private DownloadManager() {
        waitingFiles = new LinkedHashMap<>();
        downloadingFiles = new HashMap<String, DownloadFile>();
        downloaders = new HashMap<String, TransferProgressTracker>();
        fileIds = new HashMap<Integer, DownloadFile>();
        listeners = new ArrayList<>();
    }

    /**
     * Releases the tracker for one name. If no trackers are left afterwards, the service gets the
     * all-complete action. A name with no tracker changes nothing.
     */
    private void releaseTask(String url) {
        TransferProgressTracker progress = downloaders.remove(url);
        if (progress != null) {
            progress.release();
            if (downloaders.isEmpty())
                notifyAllComplete();
        }
    }

    /**
     * A running file gives up its id and tracker and, when startNewTask is set, the oldest waiting
     * file starts in its place. A file that is not running is only dropped from the queue.
     */
    private void removeFile(DownloadFile downloadFile, boolean startNewTask) {
        synchronized (lock) {
            DownloadFile file = downloadingFiles.remove(downloadFile.getFileName());
            if (file != null) {
                // The retry count holds the id set by assignId, so this frees that notification id
                // for the next task.
                fileIds.remove(file.getRetryCount());
                releaseTask(downloadFile.getFileName());
                if (!waitingFiles.isEmpty() && startNewTask) {
                    // One slot was just freed, so startTask has room, and it removes the promoted
                    // file from waitingFiles itself.
                    Map.Entry<String, DownloadFile> entry = waitingFiles.entrySet().iterator().next();
                    startTask(entry.getValue());
                }
            } else {
                waitingFiles.remove(downloadFile.getFileName());
            }
        }
    }

    // ids 1000-1002, one per running download
    private void assignId(DownloadFile downloadFile) {
        // With 1000 and 1001 both taken, 1002 is picked without a check. startTask admits at most
        // three running files, and each holds one id.
        int id = 1000;
        if (fileIds.containsKey(1000)) {
            id = 1001;
            if (fileIds.containsKey(1001)) {
                id = 1002;
            }
        }
        downloadFile.setRetryCount(id);
        fileIds.put(id, downloadFile);
    }

    /**
     * Saves the file in state 4 (paused in getStatusText), cancels its request only if it was
     * running, sends onCompleted, then removes it from the maps. A null file, such as a name found
     * in neither map, does nothing.
     */
    private void stopDownload(DownloadFile download, boolean isDownloading, boolean startNewTaslk) {
        if (download != null) {
            download.setDownloadState(4);
            DownloadDao.updateFile(download);
            if (isDownloading)
                DownloadListeners.cancel(download.getFileName());
            notifyCompleted(download);
            removeFile(download, startNewTaslk);
        }
    }

    public static DownloadManager getInstance() {
        // Double-checked lazy creation. The field is volatile, and the second check runs inside
        // the class lock.
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Like the other notify methods, this posts the listener loop to MainThreadExecutor instead of
     * calling listeners on the reporting thread.
     */
    private void notifyStatus(final DownloadFile file, final int state) {
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onStatusChanged(file, state);
                }
            }
        });
    }

    private void notifyCompleted(final DownloadFile downloadFile) {
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onCompleted(downloadFile);
                }
            }
        });
    }

    private void notifyProgress(final DownloadFile download, final long soFarBytes, final long totalSize) {
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onProgress(download, soFarBytes, totalSize);
                }
            }
        });
    }

    private void notifyQueued(final DownloadFile download) {
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onQueued(download);
                }
            }
        });
    }

    private void notifyFailed(final DownloadFile download, final String message) {
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onFailed(download, message);
                }
            }
        });
    }

    private void notifyRemoved(final DownloadFile download) {
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onRemoved(download);
                }
            }
        });
    }

    /**
     * Stops running files first, then queued ones. Each loop walks a copy because stopFile removes
     * entries from the live maps. Passing false stops a freed slot from starting a queued file
     * that is about to be paused anyway.
     */
    public void pauseAll() {
        if (!downloadingFiles.isEmpty()) {
            Map<String, DownloadFile> tempDownloadingFiles = new HashMap<>(downloadingFiles);
            for (Map.Entry<String, DownloadFile> entry : tempDownloadingFiles.entrySet()) {
                stopFile(entry.getValue(), false);
            }
        }
        if (!waitingFiles.isEmpty()) {
            Map<String, DownloadFile> tempWaittingFiles = new HashMap<>(waitingFiles);
            for (Map.Entry<String, DownloadFile> entry : tempWaittingFiles.entrySet()) {
                stopFile(entry.getValue(), false);
            }
        }
    }

    /**
     * Checks the running map first, then the queue. State 4 is set on the caller's object as well
     * as on the stored one inside stopDownload. The sync flag decides whether a freed slot starts
     * the next waiting file.
     */
    public void stopFile(DownloadFile downloadFile, boolean sync) {
        DownloadFile file = downloadingFiles.get(downloadFile.getFileName());
        if (file != null) {
            downloadFile.setDownloadState(4);
            stopDownload(file, true, sync);
        } else {
            DownloadFile waitingFile = waitingFiles.get(downloadFile.getFileName());
            downloadFile.setDownloadState(4);
            stopDownload(waitingFile, false, sync);
        }
    }

    /**
     * Enqueues every file DownloadDao.getFinishedFiles returns, in list order, so free slots fill
     * first and the rest wait.
     */
    public void restoreTasks() {
        List<DownloadFile> notCompleteFiles = DownloadDao.getFinishedFiles();
        if (!ListUtils.isEmpty(notCompleteFiles)) {
            for (int i = 0; i < ListUtils.size(notCompleteFiles); i++) {
                enqueue(notCompleteFiles.get(i));
            }
        }
    }

    /**
     * The slot check comes before anything is changed, so a full manager changes nothing and
     * returns false. The tracker and id are set before the request starts, so early callbacks
     * find them.
     */
    public boolean startTask(DownloadFile downloadFile) {
        if (downloadingFiles.size() < 3) {
            downloadingFiles.put(downloadFile.getFileName(), downloadFile);
            downloaders.put(downloadFile.getFileName(), new TransferProgressTracker());
            assignId(downloadFile);
            // The file name goes to the downloader as the request URL. Only the file-name part of
            // the save path goes on to DownloadPathProvider, which puts it back under the download
            // directory.
            startRequest(downloadFile.getFileName(), FileUtils.getFileName(downloadFile.getSavePath(), true), this);
            // This removes a file promoted from the queue; for a file that was never queued, it
            // changes nothing.
            waitingFiles.remove(downloadFile.getFileName());
            return true;
        }
        return false;
    }

    public void addListener(DownloadListener addListener) {
        synchronized (this) {
            listeners.add(addListener);
        }

    }

    public void removeListener(DownloadListener removeListener) {
        synchronized (this) {
            listeners.remove(removeListener);
        }

    }

    /**
     * Sends the remove action with the file's notification id, empty text, its file name and its
     * current progress.
     */
    protected void removeNotification(DownloadFile downloadFile) {
        if (downloadFile != null) {
            VideoDownloadService.sendNotifyAction(AppContext.getInstance().getContext(), "ACTION_REMOVE_NOTIFICATION", new DownloadNotifyData(
                    downloadFile.getRetryCount(), "", FileUtils.getFileName(downloadFile.getSavePath(), true), downloadFile.getProgress()));
        }
    }
    /**
     * Sends nothing unless VideoDownloadService reports that it is running. Status 2 sends the
     * downloading text plus the percent (40 becomes " 40%"), 3 the complete text, and 5 or 6 the
     * error text. Any other status sends empty text.
     */
    protected void updateNotification(int downloadStatus, int progress, DownloadFile downloadFile) {
        if (downloadFile != null) {
            Context context = AppContext.getInstance().getContext();
            if (context != null && VideoDownloadService.isRunning()) {
                String content = "";
                if (downloadStatus == 2) {
                    content = context.getString(StringRes.downloading) + " " + progress + "%";
                } else if (downloadStatus == 3) {
                    content = context.getString(StringRes.download_complete);
                } else if (downloadStatus == 5 || downloadStatus == 6) {
                    content = context.getString(StringRes.download_error);
                }
                VideoDownloadService.sendNotifyAction(AppContext.getInstance().getContext(), "ACTION_UPDATE_FOREGROUND_NOTIFICATION", new DownloadNotifyData(
                        downloadFile.getRetryCount(), content, FileUtils.getFileName(downloadFile.getSavePath(), true), progress));
            }
        }
    }

    /**
     * releaseTask sends this once the last tracker has been released.
     */
    protected void notifyAllComplete() {
        VideoDownloadService.sendAction(AppContext.getInstance().getContext(), "ACTION_COMPlETE_NOTIFICATION");
    }

    /**
     * Returns the tracker's speed text, or "0 B/s" when no tracker exists for the name or its text
     * is empty.
     */
    public String getSpeed(String fileName) {
        synchronized (lock) {
            String spped = "0 B/s";
            TransferProgressTracker progress = downloaders.get(fileName);
            if (progress == null)
                return spped;
            String result = progress.getSpeed();
            if (!TextUtils.isEmpty(result)) {
                spped = result;
            }
            return spped;
        }

    }

    /**
     * Messages from a tracker reach listeners through onFailed.
     */
    @Override
    public void onSpeedChanged(DownloadFile download, String message) {
        notifyFailed(download, message);
    }

    /**
     * The saved state is 2 while a slot is free and 1 when all three are taken. The row is saved
     * and listeners get onQueued before addDownload starts or queues the file.
     */
    public void enqueue(DownloadFile download) {
        if (!isFull()) {
            download.setDownloadState(2);
        } else {
            download.setDownloadState(1);
        }
        DownloadDao.updateFile(download);
        notifyQueued(download);
        addDownload(download);
    }

    /**
     * Files enter the running map only in startTask, which stops at 3, so checking for equality is
     * enough.
     */
    public boolean isFull() {
        synchronized (lock) {
            return downloadingFiles.size() == 3;
        }
    }

    public boolean isDownloading(DownloadFile download) {
        synchronized (lock) {
            return downloadingFiles.containsKey(download.getFileName());
        }
    }

    /**
     * The row is saved only on the first callback, which is detected by a total size still at 0.
     * Later callbacks update only memory, the listeners and the tracker.
     */
    @Override
    public void onTaskProgress(String url, long soFarBytes, long totalSize) {
        DownloadFile download;
        synchronized (lock) {
            download = downloadingFiles.get(url);
        }
        if (download != null) {
            boolean firstTime = download.getTotalSize() == 0;
            download.setCompletedBytes(soFarBytes);
            download.setTotalSize(totalSize);
            // Progress is a whole percent, for example 512 of 2048 bytes gives 25. A total size of
            // 0 gives 0 here.
            int progress = totalSize > 0 ? (int) (soFarBytes * 100 / totalSize) : 0;
            if (firstTime)
                DownloadDao.updateFile(download);
            notifyProgress(download, soFarBytes, totalSize);
            TransferProgressTracker tracker = downloaders.get(url);
            if (tracker != null) {
                tracker.setSoFarBytes(soFarBytes);
                tracker.setProgress(progress);
                tracker.setState(2);
            }
        }
    }

    /**
     * Saves state 2, sends listeners onRemoved, and starts the tracker with this object as its
     * SpeedListener.
     */
    @Override
    public void onTaskStarted(String url) {
        DownloadFile download = downloadingFiles.get(url);
        if (download != null) {
            download.setDownloadState(2);
            DownloadDao.updateFile(download);
            notifyRemoved(download);
            TransferProgressTracker tracker = downloaders.get(url);
            if (tracker != null) {
                tracker.start(download, this);
                tracker.setState(2);
            }
        }
    }

    /**
     * Unknown names are ignored, and so are files already set to state 4 by a stop, so a cancelled
     * task is never marked finished. Everything else runs on the IO executor because it writes the
     * database and reads media metadata.
     */
    @Override
    public void onTaskFinished(final String fileName, final int status) {
        final DownloadFile file = downloadingFiles.get(fileName);
        if (file != null && file.getDownloadState() != 4) {
            ThreadPools.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    TransferProgressTracker tracker = downloaders.get(fileName);
                    if (tracker != null) {
                        tracker.finish(status);
                    }
                    if (file != null) {
                        int fileState;
                        float progress = DownloadListeners.getInstance().getProgress(fileName);
                        // Progress of exactly 100 from DownloadListeners counts as state 3 even
                        // with a non-zero status. Otherwise status 0 gives state 3, and any other
                        // status gives state 5.
                        if (progress == 100) {
                            fileState = 3;
                        } else {
                            if (status == 0) {
                                fileState = 3;
                            } else {
                                fileState = 5;
                            }
                        }
                        file.setDownloadState(fileState);
                        DownloadDao.updateFile(file);
                        notifyStatus(file, status);
                        // Only status 0 adds the file as a media item; a file that reached 100
                        // with another status is saved as state 3 but not added.
                        if (status == 0) {
                            MediaItem item = new MediaItem();
                            item.setStorageType(1);
                            item.setType(1);
                            item.setDateAdded(System.currentTimeMillis());
                            item.setPath(file.getSavePath());
                            // The size is read from the file on disk. The duration is set only
                            // when positive, so a failed read (-1) keeps the item's default.
                            item.setSize(new File(file.getSavePath()).length());
                            item.setTitle(FileUtils.getFileTitle(file.getSavePath()));
                            int dura = DownloadHelper.getMediaDuration(item);
                            if (dura > 0) {
                                item.setDuration(dura);
                            }
                            List<MediaSet> albums = MediaDataFacade.queryMediaSets(1, 4, false);
                            if (albums != null) {
                                for (int i = 0; i < albums.size(); i++) {
                                    // If any returned set is hidden and its path contains the
                                    // download directory, the new item gets visibility 0.
                                    if (albums.get(i).isHidden() && albums.get(i).getPath().contains(AudioFileChecker.getDownloadDir())) {
                                        item.setVisibility(0);
                                    }
                                }
                            }
                            MediaDataFacade.insertMediaItems(ListUtils.asList(item));
                            DownloadHelper.scanMediaFile(AppContext.getInstance().getContext(), item);
                        }
                        // The next waiting file is promoted only after this file's database work
                        // is done; the event carries the raw status.
                        removeFile(file, true);
                        AudioController.getInstance().dispatchCustomEvent(DownloadFinishedEvent.of(status));
                    }
                }
            });
        }
    }

    /**
     * The lock covers both the slot check and the fallback put, so they happen as one step. A file
     * that cannot start is queued by name; a repeated name replaces the queued object but keeps
     * its place in the order.
     */
    public void addDownload(DownloadFile download) {
        synchronized (lock) {
            if (!startTask(download)) {
                waitingFiles.put(download.getFileName(), download);
            }
        }
    }

    /**
     * Cancels the request and removes the file from memory, which starts a waiting file if a slot
     * frees, then deletes its row on the IO executor.
     */
    public void removeDownload(final DownloadFile download) {
        DownloadListeners.cancel(download.getFileName());
        removeFile(download, true);
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                DownloadDao.deleteFiles(ListUtils.asList(download));
            }
        });
    }

    public void removeDownloads(final List<DownloadFile> files) {
        for (int i = 0; i < files.size(); i++) {
            DownloadFile file = files.get(i);
            // Only files in state 2 have a request to cancel; the others are just taken out of the
            // maps.
            if (file.getDownloadState() == 2) {
                DownloadListeners.cancel(file.getFileName());
            }
            // Waiting tasks are promoted only after the whole batch is removed, so earlier removals
            // do not fill slots that later entries in the same batch are about to free.
            removeFile(file, false);
        }
        synchronized (lock) {
            // Starts files from the head of the queue until it is empty or startTask finds no
            // slot. startTask removes each started file from waitingFiles, so the loop moves
            // forward.
            while (!waitingFiles.isEmpty() && startTask(waitingFiles.values().iterator().next())) {
            }
        }
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                DownloadDao.deleteFiles(files);
            }
        });
    }

    /**
     * The notify methods post these calls through MainThreadExecutor.
     */
    public interface DownloadListener {

        void onStatusChanged(DownloadFile download, int status);

        void onQueued(DownloadFile download);

        void onCompleted(DownloadFile download);

        void onProgress(DownloadFile download, long soFarBytes, long totalSize);

        void onFailed(DownloadFile download, String message);

        void onRemoved(DownloadFile download);
    }

    /**
     * The request does not overwrite, has a retry count of 0, reports to listener and runs on the
     * network executor; DownloadPathProvider supplies its save path.
     */
    public void startRequest(String url, String saveLocation, TaskListener listener) {
        DownloadListeners.start(new DownloadRequest().setUrl(url).setOverwrite(false)
                .setPathProvider(new DownloadPathProvider(saveLocation)).setRetryTimes(0)
                .setListener(listener).setExecutor(ThreadPools.getNetExecutor()));
    }
}
