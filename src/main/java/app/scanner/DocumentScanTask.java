/*
 * Finds media-store files of positive size whose path ends in a listed document suffix, and turns
 * every returned row into a preselected entry labelled with a file label plus path info.
 * LargeFileScanTask also reads the suffix list. Entries under the shared ScanResultStore path are
 * stored as a group under key 7. Only the rest are returned, and their total is reported as
 * progress.
 */
package app.scanner;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.deepcleanmodel.model.entity.AppInfo;

import java.util.ArrayList;
import java.util.List;

import app.selmevio.AppInfoFactory;
import app.selmevio.BaseScanner;
import app.selmevio.ScanResultStore;
import app.resources.StringRes;
import app.util.CursorUtils;
import util.FileUtils;
import util.Logger;

/**
 * 文档扫描
 */
public class DocumentScanTask extends BaseScanner {

    /**
     * Lowercase suffixes; .docx and .xlsx need their own entries because the pattern '%.doc' does
     * not match a name ending in .docx.
     */
    public static final String[] EXTENSIONS = {".txt", ".doc", ".xls", ".ppt", ".docx", ".xlsx", ".pdf"};

    /**
     * Builds, for example, "_size>0 and (_data like '%.txt' or _data like '%.doc' ... or _data
     * like '%.pdf')", joining one LIKE term per extension with or.
     */
    private String buildSelection() {
        StringBuilder builder = new StringBuilder();

        builder.append(MediaStore.Files.FileColumns.SIZE).append(">0");
        builder.append(" and (");
        for (int i = 0; i < EXTENSIONS.length; i++) {
            if (i > 0) {
                builder.append(" or ");
            }

            builder.append(MediaStore.Files.FileColumns.DATA).append(" like ").append("'%").append(EXTENSIONS[i]).append("'");
        }
        builder.append(")");
        return builder.toString();
    }

    @Override
    public List<AppInfo> loadAppInfos() {
        List<AppInfo> list = new ArrayList<>();
        List<AppInfo> matchedList = new ArrayList<>();
        long total = 0;
        long mFilterTotal = 0;
        Uri mImageUri = MediaStore.Files.getContentUri("external"); //数据源拿的是external表
        String[] projection = new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED};

        Cursor cursor = null;

        String where = buildSelection();

        // The label is read once before the loop and prefixed to each entry's path info.
        String label = context.getString(StringRes.FILE_LABEL);

        try {
            cursor = context.getContentResolver().query(mImageUri,
                    projection, where, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // No viability check is made here, so every row the query returns becomes an
                    // entry.
                    AppInfo appInfo = AppInfoFactory.createPlaceholderInfo();
                    appInfo.setPath(path);
                    appInfo.setName(cursor.getString(1));
                    appInfo.setSize(cursor.getLong(2));

                    // The modification time goes into the cache-size field; a value below
                    // 9,000,000,000, such as 2,000, is treated as seconds and becomes 2,000,000.
                    appInfo.setCacheSize(cursor.getLong(3));

                    //时间以秒为单位时转换为毫秒
                    if (appInfo.getCacheSize() < 9000000000L) {
                        appInfo.setCacheSize(appInfo.getCacheSize() * 1000);
                    }

                    appInfo.setLabel(label + FileUtils.getPathInfo(path));
                    // Document entries start selected, while the large-file entries start
                    // unselected.
                    appInfo.setSelected(true);
                    if (ScanResultStore.getInstance().getPath() != null && path.contains(ScanResultStore.getInstance().getPath())) {
                        matchedList.add(appInfo);
                    } else {
                        list.add(appInfo);
                    }

                    if (ScanResultStore.getInstance().getPath() != null && path.contains(ScanResultStore.getInstance().getPath())) {
                        mFilterTotal += appInfo.getSize();
                        // The running sum is rewritten on each match, so key 7 ends up holding the
                        // full matched size.
                        ScanResultStore.getInstance().putSize(7, mFilterTotal);
                    } else {
                        total += appInfo.getSize();
                    }
                }

                if (matchedList.size() > 0) {
                    ScanResultStore.getInstance().putGroup(7, matchedList);
                    ScanResultStore.getInstance().addSize(mFilterTotal);
                }
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        } finally {
            CursorUtils.close(cursor);
        }

        notifyProgressOnly(total, 100);
        return list;
    }

    /**
     * The adapter is the scanner's file cleaner (a DefaultFileCleaner, which deletes), as for the large files.
     */
    @Override
    public void addItems(List<? extends AppInfo> list) {
        ((app.cleaner.BaseScanner) getAdapter()).setNotify(true);
        super.addItems(list);
    }

    /**
     * Also serves as the ScanResultStore key used above, so the two must stay equal.
     */
    @Override
    public int getType() {
        return 7;
    }
}
