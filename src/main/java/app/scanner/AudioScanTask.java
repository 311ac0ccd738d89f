/*
 * Queries media-store rows with media_type 2 and a positive size, and makes each viable row an
 * entry with path, title, size, modification time and a duration-plus-artist label. Entries whose
 * path contains the shared ScanResultStore path go to a group stored under key 5. The rest are
 * returned, and their total size is reported as progress.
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
import app.util.CursorUtils;
import app.util.DateFormatter;
import util.FileUtils;
import util.Logger;

/**
 * 扫描音频
 */
public class AudioScanTask extends BaseScanner {
    @Override
    public List<AppInfo> loadAppInfos() {
        List<AppInfo> list = new ArrayList<>();
        List<AppInfo> matchedList = new ArrayList<>();
        long total = 0;
        long filterTotal = 0;
        Uri mImageUri = MediaStore.Files.getContentUri("external");
        // Column indexes used below follow this order: 0 path, 1 title, 2 size, 3 modification
        // time, 4 duration, 5 artist.
        String[] projection = new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.DURATION, MediaStore.Files.FileColumns.ARTIST};

        Cursor cursor = null;
        //只扫描MediaStore.Files.FileColumns.MEDIA_TYPE是音频的
        try {
            String where = "media_type=2 and _size>0";

            cursor = context.getContentResolver().query(mImageUri,
                    projection, where, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (FileUtils.isViable(path)) {
                        AppInfo appInfo = AppInfoFactory.createTypeTwoInfo();
                        appInfo.setPath(path);
                        appInfo.setName(cursor.getString(1));
                        appInfo.setSize(cursor.getLong(2));
                        // The modification time is kept in the cache-size field; values under
                        // 9,000,000,000 are taken as seconds, so 1,500,000,000 becomes
                        // 1,500,000,000,000.
                        appInfo.setCacheSize(cursor.getLong(3));

                        //时间以秒为单位时转换为毫秒
                        if (appInfo.getCacheSize() < 9000000000L) {
                            appInfo.setCacheSize(appInfo.getCacheSize() * 1000);
                        }

                        appInfo.setLabel(DateFormatter.formatDuration(cursor.getInt(4)) + " " + cursor.getString(5));
                        // With no filter path set, every entry goes to the returned list;
                        // otherwise a path containing it counts only toward the stored group and
                        // its size.
                        if (ScanResultStore.getInstance().getPath() != null && path.contains(ScanResultStore.getInstance().getPath())) {
                            matchedList.add(appInfo);
                        } else {
                            list.add(appInfo);
                        }

                        if (ScanResultStore.getInstance().getPath() != null && path.contains(ScanResultStore.getInstance().getPath())) {
                            filterTotal += appInfo.getSize();
                            // The running sum is stored after each match, so the value left under
                            // key 5 is the sum over all matched files.
                            ScanResultStore.getInstance().putSize(5, filterTotal);
                        } else {
                            total += appInfo.getSize();
                        }
                    }
                }
                // The matched group is stored, and its size added to the store total, only after a
                // full pass; an exception skips this step.
                if (matchedList.size() > 0) {
                    ScanResultStore.getInstance().putGroup(5, matchedList);
                    ScanResultStore.getInstance().addSize(filterTotal);
                }
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        } finally {
            CursorUtils.close(cursor);
        }
        // Progress carries only the unfiltered total and is reported even after a caught failure.
        notifyProgressOnly(total, 100);

        return list;
    }

    /**
     * Casts the adapter to the cleaner base type, so an adapter of another type would throw
     * ClassCastException here.
     */
    @Override
    public void addItems(List<? extends AppInfo> list) {
        // The adapter is the scanner's file cleaner (a DefaultFileCleaner, which deletes), as for the large files.
        ((app.cleaner.BaseScanner) getAdapter()).setNotify(true);
        super.addItems(list);
    }

    @Override
    public int getType() {
        return 5;
    }
}
