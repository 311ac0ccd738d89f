/*
 * Keeps the app's download tasks, starts new downloads and turns their progress into
 * notifications. A lazily created singleton holds the task list, which is loaded from
 * DownloadQuery on a background thread and swapped in again after each change. It also holds a map
 * from task tag to notification builder. Every task started or restored here registers the one
 * shared DownloadCallback. Its progress, error and finish events update the notification keyed by
 * the task tag and start or stop DownloadService as the map fills and empties. Finished files are
 * passed to the media scanner, and list changes are posted on EventBus.
 */
package app.download2;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.android.webviewlib.LongClickHandler;
import com.android.webviewlib.service.DownloadService;
import com.lzy.okserver.model.ProgressExtra1;

import net.AppContextHolder;
import app.concurrent.MainTaskHandler;
import app.concurrent.ThreadPools;
import app.data2.DownloadListChangedEvent;
import app.data2.ObjectHolder;
import app.fileutils.AppUtils;
import app.util.SpeedFormatter;
import browser.notification.BaseNotificationBuilder;
import browser.notification.NotificationBuilder;
import browser.webview.BrightnessIcons;
import browser.webview.FlipLayoutIds;
import browser.webview.FlipViewIds;
import browser.webview.InsertResult;
import filesystem.StorageManager2;
import download.DownloadItem;
import download.FileRequest;
import download.DownloadController;
import download.DownloadCallback;
import download.DownloadHandle;
import download.ActionCallback;
import util.AppContext;
import util.ListUtils;
import util.Logger;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadManager {
    // 下载任务
    private List<DownloadItem> tasks;

    /**
     * Last finished item, read by connectMediaScanner; set just before each scan.
     */
    private DownloadItem currentTask;

    // 通知相关
    private int notificationMode = BrightnessIcons.downloadIcon;
    /**
     * Supplies PendingIntents for notification taps and pause or resume; getIntentFactory installs
     * one returning null when none was set.
     */
    private DownloadIntentFactory intentFactory;
    /**
     * When set, showDownloadDialog asks it for storage permission instead of requesting it itself.
     */
    private ActionCallback taskListener;
    private static volatile DownloadManager instance;
    /**
     * One callback shared by every task started or restored here; it drives the per-task
     * notifications.
     */
    private final DownloadCallback downloadCallback = new DownloadCallback("AllDownloadListener") {

        @Override
        public void onProgress(DownloadItem item) {
            // Creates the builder on the first progress of an unfinished task; without a builder
            // refreshNotification does nothing for this item.
            registerNotification(getContext(), item);
            final NotificationBuilder builder = notifications.get(item.tag);
            if (builder != null) {
                // 防止频繁更新通知栏
                if (System.currentTimeMillis() - builder.getTimestamp() < 1000) {
                    return;
                }
            }
            // Example: events 0.2 s and 0.7 s after the last refresh are skipped, one at 1.1 s
            // refreshes and stamps the builder with the new time.
            refreshNotification(getContext(), item);
        }

        @Override
        public void onRemove(DownloadItem item) {
        }

        @Override
        public void onStart(DownloadItem item) {
            // Starts the service only when it is not already in the foreground; every start also
            // tells list screens to reload.
            if (!DownloadService.isForeground()) {
                DownloadService.start(getContext(), DownloadService.actionUpdateProgress);
            }
            EventBus.getDefault().post(new DownloadListChangedEvent());
        }

        @Override
        public void onError(DownloadItem item) {
            // Same id as notify in refreshNotification. The builder is dropped from the map, so
            // the service stops once no entry remains.
            getNotificationManager().cancel(item.tag.hashCode());
            notifications.remove(item.tag);
            if (notifications.isEmpty() && DownloadService.isRunning()) {
                DownloadService.stop(getContext(), null, null);
            }
        }

        @Override
        public void onFinish(File file, DownloadItem item) {
            // Set before connectMediaScanner, which scans the item held in currentTask.
            currentTask = item;
            connectMediaScanner();
            EventBus.getDefault().post(new ObjectHolder(item));
            // Refresh comes before removal: the builder is still in the map, so the last
            // notification shows the complete text. removeNotification then drops it and sends
            // actionTaskDone once the map is empty.
            refreshNotification(getContext(), item);
            removeNotification(item.tag);
        }
    };
    /**
     * Tag of each unfinished task with a notification, mapped to its builder. The builder's
     * timestamp throttles onProgress, and an empty map decides when the service is stopped or told
     * the work is done.
     */
    private final HashMap<String, NotificationBuilder> notifications = new HashMap<>();
    /**
     * This initializer calls getContext(), so the application must be set in AppContext before
     * the first getInstance.
     */
    private final NotificationManager notificationManager = (NotificationManager) getContext()
            .getSystemService(Context.NOTIFICATION_SERVICE);

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        // Double-checked locking; instance is volatile so another thread never sees a half-built
        // manager.
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public void loadTasks() {
        // Runs on the IO pool, so tasks stays null until it finishes; meanwhile findTask and
        // getTasks return null and addTask(s) skip the in-memory add.
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Application application = AppContext.getInstance().getApplication();
                // Nothing is loaded while the application is not set.
                if (application != null) {
                    AppContextHolder.getInstance().init(application);
                    DownloadController.getInstance();
                    tasks = DownloadQuery.listTasks();
                    List<DownloadHandle> handles = DownloadController.restoreTasks(tasks);
                    if (ListUtils.size(handles) > 0) {
                        // 为未完成的任务重新注册监听
                        for (DownloadHandle handle : handles) {
                            // Finished tasks get no callback; unfinished ones do, so resuming them
                            // updates notifications again.
                            if (handle.progress.status != DownloadItem.FINISH) {
                                handle.register(downloadCallback);
                            }
                        }
                    }
                }
            }
        });
    }

    public Context getContext() {
        return AppContext.getInstance().getApplication();
    }

    public void addTasks(List<DownloadItem> items) {
        // The items are appended to the memory list and restored in the controller only when
        // DownloadQuery.replaceTasks returns true.
        if (DownloadQuery.replaceTasks(items)) {
            if (tasks != null) {
                tasks.addAll(items);
            }
            DownloadController.restoreTasks(items);
        }
    }

    public void addTask(DownloadItem item) {
        // Same rule for one item: the list add and controller restore happen only when replaceTask
        // returns true.
        if (DownloadQuery.replaceTask(item)) {
            if (tasks != null) {
                tasks.add(item);
            }
            DownloadController.restoreTask(item);
        }
    }

    /**
     * Linear scan by exact URL, first match wins. Synchronized with the swap in reloadTasks so the
     * list is not replaced during the loop.
     */
    public synchronized DownloadItem findTask(String url) {
        if (tasks == null || tasks.size() == 0) {
            return null;
        }
        for (DownloadItem item : tasks) {
            if (item.url.equals(url)) {
                return item;
            }
        }
        return null;
    }

    public List<DownloadItem> getTasks() {
        return tasks;
    }

    /**
     * Rereads the stored list 500 ms later under the key reloadDownloadData, on the single-thread
     * pool. The old list is cleared before the swap, so a list obtained earlier from getTasks ends
     * up empty.
     */
    public void reloadTasks() {
        MainTaskHandler.replaceDelayed("reloadDownloadData", new Runnable() {
            @Override
            public void run() {
                ThreadPools.getSingleExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<DownloadItem> loaded = DownloadQuery.listTasks();
                        // Swapped under the lock that findTask holds while it iterates.
                        synchronized (DownloadManager.this) {
                            if (tasks != null) {
                                tasks.clear();
                            }
                            tasks = loaded;
                        }
                    }
                });
            }
        }, 500);
    }

    /**
     * Removes every controller task and empties the memory list at once, with no reload.
     */
    public void clearTasks() {
        DownloadController.getInstance().removeAll(true);
        if (tasks != null) {
            tasks.clear();
        }
    }

    /**
     * Null entries are skipped and items without a controller handle are ignored; one reload
     * follows the whole batch.
     */
    public void removeTasks(ArrayList<DownloadItem> items) {
        for (DownloadItem item : items) {
            if (item == null) {
                continue;
            }
            final DownloadHandle handle = DownloadController.getInstance().getTask(item.tag);
            if (handle != null) {
                handle.remove(true);
            }
        }
        reloadTasks();
    }

    public void removeTask(DownloadItem item) {
        if (item != null) {
            final DownloadHandle handle = DownloadController.getInstance().getTask(item.tag);
            if (handle != null) {
                handle.remove(true);
            }
        }
        reloadTasks();
    }

    /**
     * Drops the builder for this tag; a null id matches nothing. Once no builder is left, the
     * service is sent actionTaskDone.
     */
    public void removeNotification(String id) {
        Iterator<Map.Entry<String, NotificationBuilder>> iterator = notifications.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, NotificationBuilder> entry = iterator.next();
            if (entry.getKey() != null && entry.getKey().equals(id)) {
                iterator.remove();
            }
        }
        if (notifications.isEmpty()) {
            DownloadService.start(getContext(), DownloadService.actionTaskDone);
        }
    }

    public void connectMediaScanner() {
        // Each finished item gets its own scan, so items finishing close together are all scanned.
        final DownloadItem item = currentTask;
        if (item == null || item.filePath == null) {
            return;
        }
        String mimeType;
        if (item.extra instanceof ProgressExtra1) {
            mimeType = ((ProgressExtra1) (item.extra)).mMimeType;
        } else {
            mimeType = "*/*";
        }
        MediaScannerConnection.scanFile(getContext(), new String[]{item.filePath}, new String[]{mimeType}, null);
    }

    public void scanMediaFiles(String dirPath, String filePath) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(dirPath)) {
            return;
        }
        // Scans the folder and the file together; null mime types let the scanner infer them from
        // the paths.
        MediaScannerConnection.scanFile(getContext(), new String[]{dirPath, filePath},
                null, null);
    }

    public void registerNotification(Context context, DownloadItem item) {
        if (item == null) {
            return;
        }
        NotificationBuilder builder = notifications.get(item.tag);
        // At most one builder per tag. A task already at fraction 1 gets no builder stored, so a
        // finished task seen for the first time shows no notification.
        if (builder == null) {
            builder = BaseNotificationBuilder
                    .create(context)
                    .setChannelId("DownloadNotificationId")
                    .setChannelName("DownloadNotificationName");
            if (item.fraction < 1) {
                notifications.put(item.tag, builder);
            }
        }
    }

    public void setNotificationMode(int mode) {
        notificationMode = mode;
    }

    public void setIntentFactory(DownloadIntentFactory intentFactory) {
        this.intentFactory = intentFactory;
    }

    public void setTaskListener(ActionCallback taskListener) {
        this.taskListener = taskListener;
    }

    /**
     * Fills the content of a task notification: text only for an error or a complete task, custom
     * views with progress otherwise.
     */
    public static void buildNotification(Context context, NotificationCompat.Builder builder, DownloadItem item) {
        if (item.status == DownloadItem.ERROR || item.fraction >= 1.0f) {
            // 出错或已完成时只显示文字信息
            String completeText = context.getResources().getString(
                    item.status == DownloadItem.ERROR ? InsertResult.downloadFailed : InsertResult.downloadComplete
            );
            builder.setContentText(completeText);
            return;
        }
        // 下载中显示进度和操作按钮
        RemoteViews collapsedViews = new RemoteViews(context.getPackageName(), FlipLayoutIds.notificationDownload);
        RemoteViews expandedViews = new RemoteViews(context.getPackageName(), FlipLayoutIds.notificationDownloadExpanded);
        collapsedViews.setTextViewText(FlipViewIds.title, item.fileName);
        expandedViews.setTextViewText(FlipViewIds.title, item.fileName);

        // Fraction scaled to the 0 to 1000 progress bar: 0.256 gives 256.
        int progress = (int) (1000 * item.fraction);
        String current = Formatter.formatFileSize(context, item.currentSize);
        // An unknown total is left out: "1.2 MB/4.0 MB • <speed>" becomes "1.2 MB • <speed>". A
        // paused task shows the pause label in place of the speed.
        String total = item.totalSize <= 0 ? "" : "/" + Formatter.formatFileSize(context, item.totalSize);
        String speed = SpeedFormatter.formatSpeed(item.speed);
        String statusText = current + total + " \u2022 " + (item.status == DownloadItem.PAUSE ? context.
                getResources().getString(InsertResult.pause) : speed);

        collapsedViews.setProgressBar(FlipViewIds.progress, 1000, progress, false);
        expandedViews.setProgressBar(FlipViewIds.progress, 1000, progress, false);
        expandedViews.setTextViewText(FlipViewIds.status, statusText);

        PendingIntent actionIntent;
        // Status 3 selects the resume label and getResumeIntent; any other status selects the pause
        // label and getPauseIntent.
        if (item.status == DownloadItem.PAUSE) {
            expandedViews.setTextViewText(FlipViewIds.action, context.getResources().getString(InsertResult.resume));
            actionIntent = getInstance().getIntentFactory().getResumeIntent(item.tag);
        } else {
            expandedViews.setTextViewText(FlipViewIds.action, context.getResources().getString(InsertResult.pause));
            actionIntent = getInstance().getIntentFactory().getPauseIntent(item.tag);
        }
        // With the default intent factory this intent is null.
        expandedViews.setOnClickPendingIntent(FlipViewIds.action, actionIntent);

        builder.setCustomContentView(collapsedViews);
        builder.setCustomBigContentView(expandedViews);
    }

    /**
     * Shows or updates the notification of a registered task; without permission or a builder
     * nothing is posted.
     */
    private void refreshNotification(Context context, DownloadItem item) {
        if (AppUtils.hasNotificationPermission(context)) {
            final NotificationBuilder builder = notifications.get(item.tag);
            if (builder != null) {
                // Stamped before building; onProgress compares against this time to throttle.
                builder.setTimestamp(System.currentTimeMillis());
                NotificationCompat.Builder notification = builder.build();
                notification.setContentTitle(item.fileName)
                        .setSmallIcon(getInstance().getNotificationMode())
                        .setContentIntent(getInstance().getIntentFactory().getOpenIntent(item.tag))
                        .setOngoing(item.fraction < 1.0f)
                        .setGroup("theme_download_group")
                        .setAutoCancel(true);

                buildNotification(context, notification, item);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    notification.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                }
                // The id is the tag's hash, the same one onError cancels, so each task updates a
                // single notification.
                getNotificationManager().notify(item.tag.hashCode(), notification.build());
            }
        }
    }

    public String resolveMimeType(String fileName, String mime) {
        try {
            String suffix = "";
            int index = fileName.lastIndexOf(".");
            if (index != -1 && index != fileName.length() - 1) {
                suffix = fileName.substring(index + 1);
            }
            if (!TextUtils.isEmpty(suffix)) {
                String result = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
                if (!TextUtils.isEmpty(result)) {
                    return result;
                }
            }
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(mime) || "*/*".equals(mime) || "application/octet-stream".equals(mime)) {
            return "file/*";
        }
        return mime;
    }

    public void startDownload(final String url, final String fileName, String mimeType) {
        // A folder that can no longer be written falls back to the default one first, so the unique
        // name is computed in the folder the file goes to.
        StorageManager2.getInstance().resetDownloadPath();
        // The returned name lies inside the download folder; it becomes the task's file name and
        // is joined to the folder below for data images.
        final String filePath = AppUtils.uniqueFileName(StorageManager2.getInstance().getDownloadPath(), fileName);
        // 根据后缀名重新设置mime类型
        final String newMimeType = resolveMimeType(filePath, mimeType);
        Logger.log("AppLog", "Download fileName : " + filePath +
                " Url : " + url +
                " mimeType = " + newMimeType);

        // 启动下载
        FileRequest<File> request = AppContextHolder.newRequest(url);
        // Tag is URL plus start time, so the same URL can be downloaded again as a separate task
        // with its own notification.
        final String tag = url + "_" + System.currentTimeMillis();
        ProgressExtra1 extra = new ProgressExtra1(tag);
        extra.mFolderAbsolutePath = StorageManager2.getInstance().getDownloadPath();
        extra.mFolderContentUri = StorageManager2.getInstance().getTreeUri();
        extra.mMimeType = newMimeType;
        // data 图片直接写入文件，不走下载任务
        if (url.contains("data:image/jpeg;base64,")
                || url.contains("data:image/png;base64,")
                || url.contains("data:image/webp;base64,")) {
            // The file is written by LongClickHandler; the Runnable then records it as a finished
            // task, so no controller task, progress callback or notification is involved.
            final String absolutePath = StorageManager2.getInstance().getDownloadPath() + "/" + filePath;
            LongClickHandler.downloadFile(url, absolutePath, new Runnable() {
                @Override
                public void run() {
                    DownloadItem item = new DownloadItem();
                    item.url = url;
                    item.tag = tag;
                    item.folder = StorageManager2.getInstance().getDownloadPath();
                    item.fileName = filePath;
                    item.filePath = absolutePath;
                    File file = new File(item.filePath);
                    item.totalSize = file.length();
                    item.currentSize = file.length();
                    item.fraction = 1f;
                    item.status = DownloadItem.FINISH;
                    item.date = System.currentTimeMillis();
                    item.extra = extra;
                    // addTask stores the item, then the file is scanned and subscribers are told
                    // the download is done.
                    DownloadManager.getInstance().addTask(item);
                    currentTask = item;
                    connectMediaScanner();
                    EventBus.getDefault().post(new ObjectHolder(item));
                }
            });
            return;
        }
        // Registers the shared callback, saves the task and starts it; reloadTasks then brings the
        // new row into the list.
        DownloadController.request(tag, request)
                .setFileName(filePath)
                .setExtra(extra)
                .register(downloadCallback)
                .save()
                .start();
        reloadTasks();
    }

    /**
     * Summary notification for the download group, on the same channel and group as the per-task
     * notifications.
     */
    public NotificationCompat.Builder createNotificationBuilder(Context context) {
        NotificationCompat.Builder builder = BaseNotificationBuilder
                .create(context)
                .setChannelId("DownloadNotificationId")
                .setChannelName("DownloadNotificationName")
                .build();

        builder.setSmallIcon(getInstance().getNotificationMode())
                .setGroup("theme_download_group")
                .setGroupSummary(true)
                .setAutoCancel(true)
                .setOngoing(false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        return builder;
    }

    public int getNotificationMode() {
        return notificationMode;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public DownloadIntentFactory getIntentFactory() {
        // With no factory set, one is installed whose intents are all null, so notifications then
        // have no tap or button action.
        if (intentFactory == null) {
            intentFactory = new DownloadIntentFactory() {

                @Override
                public PendingIntent getResumeIntent(String taskId) {
                    return null;
                }

                @Override
                public PendingIntent getPauseIntent(String taskId) {
                    return null;
                }

                @Override
                public PendingIntent getOpenIntent(String taskId) {
                    return null;
                }
            };
        }
        return intentFactory;
    }

    /**
     * Implemented by the host to give PendingIntents per task tag for resume, pause and opening.
     */
    public interface DownloadIntentFactory {

        PendingIntent getResumeIntent(String taskId);

        PendingIntent getPauseIntent(String taskId);

        PendingIntent getOpenIntent(String taskId);
    }

    public ActionCallback getTaskListener() {
        return taskListener;
    }

    /**
     * clearAll, delete, deleteAll, findByUrl and getDownloadList are aliases of clearTasks,
     * removeTask, removeTasks, findTask and getTasks.
     */
    public void clearAll() {
        clearTasks();
    }

    public void delete(DownloadItem item) {
        removeTask(item);
    }

    public void deleteAll(ArrayList<DownloadItem> items) {
        removeTasks(items);
    }

    public DownloadItem findByUrl(String url) {
        return findTask(url);
    }

    public List<DownloadItem> getDownloadList() {
        return getTasks();
    }

    /**
     * A renamed file: the media store forgets the old path and scans the new one.
     */
    public void updatePath(String oldPath, String newPath) {
        MediaScannerConnection.scanFile(getContext(), new String[]{oldPath, newPath}, null, null);
    }
}
