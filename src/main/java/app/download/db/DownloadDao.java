/*
 * Static entry points for the download and local video tables. Each method builds one operation or
 * query, runs it through the shared DBManager and unwraps the DBResult, turning a null value into
 * false, an empty list or null. getLocalVideos also passes the loaded list to the media order
 * store before returning it.
 */
package app.download.db;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.video.entity.DownloadFile;

import app.database4.DBManager;
import app.database4.DBResult;
import app.sort.MediaOrderStore;

import java.util.ArrayList;
import java.util.List;

public class DownloadDao {
    /**
     * Rows that clash on a unique column are replaced, see InsertDownloadsTask; false means the
     * result carried no value.
     */
    public static boolean insertFiles(List<DownloadFile> files) {
        DBResult<Boolean> result = DBManager.getInstance()
                .execute(new InsertDownloadsTask(files));
        if (result.getValue() != null) {
            return result.getValue();
        } else {
            return false;
        }
    }

    /**
     * Deletes by url, one statement per file, and reports false only when the result carried no
     * value.
     */
    public static boolean deleteFiles(List<DownloadFile> files) {
        DBResult<Boolean> result = DBManager.getInstance()
                .execute(new DeleteDownloadsTask(files));
        if (result.getValue() != null) {
            return result.getValue();
        } else {
            return false;
        }
    }

    /**
     * Matches rows by url. The byte counts are written only when both are positive, see
     * UpdateFileTask.
     */
    public static boolean updateFile(DownloadFile file) {
        DBResult<Boolean> result = DBManager.getInstance()
                .execute(new UpdateFileTask(file));
        if (result.getValue() != null) {
            return result.getValue();
        } else {
            return false;
        }
    }

    /**
     * 把更改后的下载文件更新到新的地址上
     * @param oldPath    旧的地址
     * @param newPath    新的地址
     */
    public static boolean updatePath(String oldPath, String newPath) {
        // The match on the stored path is exact, so only rows saved under oldPath itself change.
        DBResult<Boolean> result = DBManager.getInstance()
                .execute(new UpdatePathTask(oldPath, newPath));
        if (result.getValue() != null) {
            return result.getValue();
        } else {
            return false;
        }
    }


    /**
     * 查询已经扫描到的本地视频列表
     */
    public static List<MediaItem> getLocalVideos() {
        DBResult<List<MediaItem>> result = DBManager.getInstance().execute(new LocalVideoQuery());
        // The store is fetched with arguments 1 and -1 and can be null. update runs only when both
        // the store and the list exist, and the same list object is returned afterwards.
        MediaOrderStore store = MediaOrderStore.get(1, -1);
        if (store != null && result.getValue() != null) {
            store.update(result.getValue());
        }
        if (result.getValue() != null) {
            return result.getValue();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * 获取所有未完成的视频列表
     */
    public static List<DownloadFile> getUnfinishedFiles() {
        // Rows whose download_state is anything but 3, newest download_date first.
        DBResult<List<DownloadFile>> result = DBManager.getInstance().execute(new NotFinishedDownloadQuery());
        if (result.getValue() != null) {
            return result.getValue();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * 获取所有等待下载的视频列表
     */
    public static List<DownloadFile> getPendingFiles() {
        // Rows whose download_state is at most 2, highest state first.
        DBResult<List<DownloadFile>> result = DBManager.getInstance().execute(new PendingDownloadQuery());
        if (result.getValue() != null) {
            return result.getValue();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * 获取所有完成下载的视频列表
     */
    public static List<DownloadFile> getFinishedFiles() {
        // Rows whose download_state is 4, newest download_date first.
        DBResult<List<DownloadFile>> result = DBManager.getInstance().execute(new FinishedDownloadQuery());
        if (result.getValue() != null) {
            return result.getValue();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * 根据视频链接获取
     */
    public static DownloadFile getFileByUrl(String url) {
        DBResult<DownloadFile> result = DBManager.getInstance().execute(new DownloadByUrlQuery(url));
        if (result.getValue() != null) {
            return result.getValue();
        } else {
            return null;
        }
    }
}
