/*
 * Database operation that deletes the download rows whose url matches each given file, inside a
 * transaction when there is more than one file.
 */
package app.download.db;

import android.database.sqlite.SQLiteDatabase;

import com.prisario.video.entity.DownloadFile;

import app.database4.DBOperation;
import util.ListUtils;

import java.util.Iterator;
import java.util.List;

public class DeleteDownloadsTask implements DBOperation<Boolean> {

    private List<DownloadFile> files;

    public DeleteDownloadsTask(List<DownloadFile> files) {
        this.files = files;
    }

    @Override
    public boolean isTransactional() {
        return ListUtils.size(files) > 1;
    }

    @Override
    public Boolean execute(SQLiteDatabase database) {
        Iterator<DownloadFile> iterator = files.iterator();
        while (iterator.hasNext()){
            DownloadFile file = iterator.next();
            database.delete("download", "url = ?", new String[]{file.getUrl()});
        }
        // Returns true whatever number of rows was deleted, zero included.
        return true;
    }
}
