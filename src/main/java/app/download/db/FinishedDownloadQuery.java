/*
 * Lists download rows whose download_state is 4, newest download_date first, as DownloadFile
 * objects.
 */
package app.download.db;

import android.database.Cursor;

import app.media.query.ListQuery;

import com.prisario.video.entity.DownloadFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取所有完成下载的视频
 */
public class FinishedDownloadQuery extends ListQuery<DownloadFile> {
    @Override
    protected String getSql() {
        return "select * from download where download_state = ? " +
                " order by download_date desc";
    }

    @Override
    protected String[] getArgs() {
        // Bound to the single ? in getSql as text, so the state is a parameter and not part of the
        // SQL string.
        return new String[]{String.valueOf(4)};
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
            // The do-while can read the current row first because moveToFirst has already
            // confirmed that one exists.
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
