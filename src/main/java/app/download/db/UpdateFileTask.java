/*
 * Writes a DownloadFile's state, plus its byte counts when both are known, onto the download rows
 * that have the same url, outside any transaction.
 */
package app.download.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.video.entity.DownloadFile;

import app.database4.DBOperation;

public class UpdateFileTask implements DBOperation<Boolean> {

    private DownloadFile file;

    public UpdateFileTask(DownloadFile file) {
        this.file = file;
    }

    @Override
    public boolean isTransactional() {
        return false;
    }

    @Override
    public Boolean execute(SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put("download_state", file.getDownloadState());
        // Sizes are written only when both are above zero, so a file with no progress keeps its
        // stored counts; e.g. completed 0 with total 100 updates the state alone. Both branches
        // run the same update with different values.
        if (file.getCompletedBytes() > 0 && file.getTotalSize() > 0) {
            values.put("download_size", file.getCompletedBytes());
            values.put("total_size", file.getTotalSize());
            database.updateWithOnConflict("download", values, "url = ?", new String[]{file.getUrl()}, SQLiteDatabase.CONFLICT_FAIL);
        } else {
            database.updateWithOnConflict("download", values, "url = ?", new String[]{file.getUrl()}, SQLiteDatabase.CONFLICT_FAIL);

        }
        // True even when no row matched the url.
        return true;
    }
}
