/*
 * Restores download records from the system DownloadManager into the app's own download list when
 * an upgrade crosses version 170. onVersionUpgrade first runs the base step.
 * restoreUnfinishedDownloads then reads the stored download ids on the calling thread and looks
 * each one up on the IO executor through loadDownloadInfo. The found items are posted to the main
 * thread, where app.download2.DownloadManager adds them. Subclasses chain further steps by calling
 * this onVersionUpgrade first.
 */
package app.download.restore;

import net.AppContextHolder;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.download3.ActivityTask;
import app.concurrent.ThreadPools;
import app.storage2.BrowserDatabase;

import com.lzy.okserver.model.ProgressExtra1;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import download.DownloadItem;
import util.AppContext;
import app.util.CursorUtils;
import util.Logger;
import util.MainThreadExecutor;

/**
 * 下载状态恢复器。
 * <p>
 * 版本升级跨过 170 时，从系统 {@link DownloadManager} 读取已记录的下载任务信息，
 * 并将其加入下载任务列表。
 */
public class DownloadStateRestorer extends UpgradeStep {

    // 返回 1 表示读取成功，0 表示没有找到记录，-1 表示读取出错
    private int loadDownloadInfo(DownloadItem item, long downloadId) {
        // Declared outside the try so the finally block can close it whichever return is taken.
        Cursor cursor = null;
        try {
            DownloadManager.Query query =
                    new DownloadManager.Query().setFilterById(downloadId);
            DownloadManager dm = (DownloadManager) AppContext.getInstance().getContext()
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            cursor = dm.query(query);
            // A null cursor or no row for this id yields 0; the finally block still runs.
            if (cursor == null || !cursor.moveToFirst()) {
                return 0;
            }
            item.url = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
            // The tag joins the URL and the current time in milliseconds, e.g. URL x at time 1000
            // gives x_1000.
            item.tag = item.url + "_" + System.currentTimeMillis();
            String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            String filePath = "";
            // With no local URI the path stays empty, and new File("").getParentFile() is null, so
            // the folder becomes empty too.
            if (localUri != null) {
                filePath = Uri.parse(localUri).getPath();
            }
            File parent = new File(filePath).getParentFile();
            item.folder = parent != null ? parent.getPath() : "";
            item.filePath = filePath;
            item.title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
            item.totalSize = cursor.getLong(cursor.getColumnIndex(
                    DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            item.currentSize = cursor.getLong(cursor.getColumnIndex(
                    DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            // Float division: 50 of 200 bytes gives 0.25; a total of 0 gives Infinity or NaN
            // rather than an exception.
            item.fraction = ((float) item.currentSize) / item.totalSize;
            // Every status other than STATUS_SUCCESSFUL is restored as ERROR, including running,
            // paused and pending rows.
            item.status = DownloadItem.ERROR;
            int status = cursor.getInt(cursor.getColumnIndex(
                    DownloadManager.COLUMN_STATUS));
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                item.status = DownloadItem.FINISH;
            }
            item.lastModified = cursor.getLong(cursor.getColumnIndex(
                    DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP));
            item.request = AppContextHolder.newRequest(item.url);
            ProgressExtra1 extra = new ProgressExtra1(item.tag);
            extra.mMimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
            item.extra = extra;
            Logger.log("DownloadLog",
                    "下载文件恢复 Id = " + downloadId + " 详细信息:\n" + item.toString());
        } catch (Exception e) {
            // Any failure, such as a cursor read error, returns -1, which the caller skips just
            // like 0.
            return -1;
        } finally {
            // Runs on all three outcomes, including the early return of 0.
            CursorUtils.closeFinally(cursor, null);
        }
        return 1;
    }

    /**
     * The id list is read on the calling thread; only the DownloadManager lookups move to the IO
     * executor.
     */
    private void restoreUnfinishedDownloads() {
        List<Long> ids = BrowserDatabase.getInstance().getDownloadIds();
        // An empty list schedules no work and adds nothing.
        if (ids.isEmpty()) {
            return;
        }
        ThreadPools.getIoExecutor().execute(new ActivityTask<List<Long>, Integer>(ids, 0) {
            @Override
            public void handlePair(List<Long> list, Integer arg) {
                List<DownloadItem> items = new ArrayList<>(list.size());
                for (Long id : list) {
                    DownloadItem item = new DownloadItem();
                    // Only code 1 adds the item; ids with no row or with a read error are dropped.
                    if (loadDownloadInfo(item, id) == 1) {
                        items.add(item);
                    }
                }
                // The app's download manager is named in full because android.app.DownloadManager
                // is imported under the same simple name; the tasks are added on the main thread.
                MainThreadExecutor.getInstance().post(() ->
                        app.download2.DownloadManager.getInstance().addTasks(items));
            }
        });
    }

    @Override
    public void onVersionUpgrade(int oldVersion, int newVersion) {
        super.onVersionUpgrade(oldVersion, newVersion);
        // Runs only when the upgrade crosses 170: 165 to 172 restores, while 170 to 171 and 160 to
        // 169 do not.
        if (oldVersion < 170 && newVersion >= 170) {
            restoreUnfinishedDownloads();
        }
    }
}
