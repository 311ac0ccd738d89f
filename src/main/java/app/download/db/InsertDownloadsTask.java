/*
 * Inserts or replaces one download row per file, inside a transaction when there are at least two
 * files.
 */
package app.download.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.video.entity.DownloadFile;

import app.database4.DBOperation;
import util.ListUtils;

import java.util.List;

public class InsertDownloadsTask implements DBOperation<Boolean> {

    private List<DownloadFile> files;

    public InsertDownloadsTask(List<DownloadFile> files) {
        this.files = files;
    }

    @Override
    public boolean isTransactional() {
        return ListUtils.size(files) > 1;
    }

    @Override
    public Boolean execute(SQLiteDatabase database) {
        // A single ContentValues is reused for every row and cleared after each insert, so no
        // value carries over to the next file.
        ContentValues values = new ContentValues();
        for (int i = 0; i < files.size(); i++){
            DownloadFile file = files.get(i);
            values.put("url", file.getUrl());
            values.put("path", file.getSavePath());
            values.put("download_url", file.getFileName());
            values.put("download_date", file.getDownloadDate());
            values.put("download_state", file.getDownloadState());
            values.put("download_size", file.getCompletedBytes());
            values.put("total_size", file.getTotalSize());
            // _id is not set, so the database assigns it. With CONFLICT_REPLACE, a row that
            // clashes on a unique column is deleted and the new row is inserted in its place.
            database.insertWithOnConflict("download", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            values.clear();
        }
        return true;
    }
}
