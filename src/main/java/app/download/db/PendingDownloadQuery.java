/*
 * Lists download rows whose download_state is at most 2, ordered from highest state to lowest. The
 * SQL sorts on nothing else, so rows that share a state come in no set order.
 */
package app.download.db;

import android.database.Cursor;

import app.media.query.ListQuery;

import com.prisario.video.entity.DownloadFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 等待下载中的视频列表
 */
public class PendingDownloadQuery extends ListQuery<DownloadFile> {
    @Override
    protected String getSql() {
        return "select * from download where download_state <= ? " +
                " order by download_state desc";
    }

    @Override
    protected String[] getArgs() {
        // Example: rows in states 0, 2 and 1 come back as 2, 1, 0, and a row in state 3 is
        // excluded.
        return new String[]{String.valueOf(2)};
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
