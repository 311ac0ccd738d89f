/*
 * Lists download rows whose download_state is anything but 3, newest download_date first. Rows in
 * state 4 therefore come back here as well as from FinishedDownloadQuery.
 */
package app.download.db;

import android.database.Cursor;

import app.media.query.ListQuery;

import com.prisario.video.entity.DownloadFile;

import java.util.ArrayList;
import java.util.List;

public class NotFinishedDownloadQuery extends ListQuery<DownloadFile> {

    @Override
    protected String getSql() {
        return "select * from download " +
                " where download_state != ?" +
                " order by download_date desc";
    }

    @Override
    protected String[] getArgs() {
        // Example: a row in state 2 passes the != test, and a row in state 3 is left out.
        return new String[]{String.valueOf(3)};
    }

    @Override
    protected List<DownloadFile> readRows(Cursor cursor, List<DownloadFile> list) {
        List<DownloadFile> files = new ArrayList<>();
        if (cursor.moveToFirst()) {
            int idColumnIndex = cursor.getColumnIndex("_id");
            int urlColumnIndex = cursor.getColumnIndex("url");
            int nameColumnIndex = cursor.getColumnIndex("download_url");
            int pathColumnIndex = cursor.getColumnIndex("path");
            int dateColumnIndex = cursor.getColumnIndex("download_date");
            int stateColumnIndex = cursor.getColumnIndex("download_state");
            int sizeColumnIndex = cursor.getColumnIndex("download_size");
            int totalColumnIndex = cursor.getColumnIndex("total_size");
            // Reads the current row first because moveToFirst has already confirmed that one
            // exists.
            do {
                DownloadFile file = new DownloadFile();
                file.setDownloadId(cursor.getInt(idColumnIndex));
                file.setUrl(cursor.getString(urlColumnIndex));
                file.setFileName(cursor.getString(nameColumnIndex));
                file.setSavePath(cursor.getString(pathColumnIndex));
                file.setDownloadDate(cursor.getLong(dateColumnIndex));
                file.setDownloadState(cursor.getInt(stateColumnIndex));
                file.setCompletedBytes(cursor.getLong(sizeColumnIndex));
                file.setTotalSize(cursor.getLong(totalColumnIndex));
                files.add(file);
            } while (cursor.moveToNext());
        }
        return files;
    }
}
