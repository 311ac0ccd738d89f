/*
 * Query for the download row with an exact url match, turned into a DownloadFile by readRow.
 */
package app.download.db;

import android.database.Cursor;

import app.media.query.SingleQuery;

import com.prisario.video.entity.DownloadFile;

public class DownloadByUrlQuery extends SingleQuery<DownloadFile> {

    private String url;

    public DownloadByUrlQuery(String url) {
        this.url = url;
    }

    @Override
    protected String getSql() {
        return "select * from download where url = ?";
    }

    @Override
    protected DownloadFile readRow(Cursor cursor) {
        DownloadFile file = new DownloadFile();
        file.setDownloadId(cursor.getInt(cursor.getColumnIndex("_id")));
        file.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        file.setFileName(cursor.getString(cursor.getColumnIndex("download_url")));
        file.setSavePath(cursor.getString(cursor.getColumnIndex("path")));
        file.setDownloadDate(cursor.getLong(cursor.getColumnIndex("download_date")));
        file.setDownloadState(cursor.getInt(cursor.getColumnIndex("download_state")));
        file.setCompletedBytes(cursor.getLong(cursor.getColumnIndex("download_size")));
        file.setTotalSize(cursor.getLong(cursor.getColumnIndex("total_size")));
        return file;
    }

    @Override
    protected String[] getArgs() {
        // Bound to the single ? in getSql, so the url is never spliced into the SQL text.
        return new String[]{url};
    }

}
