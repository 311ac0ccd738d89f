/*
 * Collects media-store rows with media_type 1 that are over 1 MiB and sit in buckets named camera
 * or screenshots, in any letter case, and groups them by bucket name. Rows arrive sorted by bucket
 * name and then newest-added first, so one pass can open a new group whenever the name changes.
 * Rows under the shared ScanResultStore path build their own groups, stored under key 12. The rest
 * are returned, and their total size is reported as progress.
 */
package app.scanner;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.model.entity.AppInfoGroup;

import java.util.ArrayList;
import java.util.List;

import app.cleaner.TypedMediaCleaner;
import app.selmevio.AppInfoFactory;
import app.selmevio.BaseScanner;
import app.selmevio.ScanResultStore;
import app.util.CursorUtils;
import util.FileUtils;
import util.Logger;
import util.StringUtils;

/**
 * 截屏扫描
 */
public class ScreenshotScanTask extends BaseScanner {

    /**
     * The adapter is a TypedMediaCleaner built with this scanner's type, 12, and set once at
     * construction.
     */
    public ScreenshotScanTask() {
        TypedMediaCleaner mediaCleaner = new TypedMediaCleaner(getType());
        setAdapter(mediaCleaner);
    }

    @Override
    public List<AppInfo> loadAppInfos() {
        List<AppInfo> list = new ArrayList<>();
        List<AppInfo> matchedList = new ArrayList<>();
        long total = 0;
        long mFilterTotal = 0;

        Uri mImageUri = MediaStore.Files.getContentUri("external"); //数据源拿的是external表
        String[] projection = new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.SIZE,MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME};

        Cursor cursor = null;
        try {
            //查询camera和screenshots文件夹下的所有照片
            String where = "media_type=1 and LOWER(bucket_display_name) in ('camera', 'screenshots') and _size>1048576"; //查询大于1M的数据
            // 1048576 is 1024 × 1024 bytes and must be strictly exceeded; LOWER lets "Camera" and
            // "camera" both match; ordering by bucket name keeps each name's rows together, which
            // the grouping below relies on.
            cursor = context.getContentResolver().query(mImageUri,
                    projection, where, null, MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME + " asc, " + MediaStore.Files.FileColumns.DATE_ADDED + " desc");
            // Start-up trackers, one per side; each side's current group is replaced when the
            // bucket name changes.
            AppInfoGroup lastGroup = new AppInfoGroup();
            AppInfoGroup tempLast = new AppInfoGroup();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (FileUtils.isViable(path)) {
                        String title = cursor.getString(3);
                        // A group opens when the folder name differs from the last group's name
                        // on the same side of the filter.
                        boolean sameName = StringUtils.equals(title, (ScanResultStore.getInstance().getPath() != null
                                && path.contains(ScanResultStore.getInstance().getPath()) ? tempLast : lastGroup).getName());
                        // For rows Camera/a, Camera/b, Screenshots/c outside the filter: a opens
                        // group "Camera", b joins it, and c opens group "Screenshots". Matched
                        // rows follow the same steps on their own tracker, so one bucket may get a
                        // group on each side.
                        if (!sameName) {
                            if (ScanResultStore.getInstance().getPath() != null && path.contains(ScanResultStore.getInstance().getPath())) {
                                tempLast = new AppInfoGroup();
                                tempLast.setExpanded(true);
                                tempLast.setName(title);
                                matchedList.add(tempLast);
                            } else {
                                lastGroup = new AppInfoGroup();
                                lastGroup.setExpanded(true);
                                lastGroup.setName(title);
                                list.add(lastGroup);
                            }

                        }
                        AppInfo appInfo = AppInfoFactory.createTypeOneInfo();
                        appInfo.setPath(path);
                        appInfo.setName(cursor.getString(1));
                        appInfo.setSize(cursor.getLong(2));

                        // The entry joins the current group on its own side, and its size goes
                        // into that group and into the side's running total.
                        if (ScanResultStore.getInstance().getPath() != null && path.contains(ScanResultStore.getInstance().getPath())) {
                            tempLast.addItem(appInfo);
                            tempLast.addSize(appInfo.getSize());
                            mFilterTotal += appInfo.getSize();
                            // Stored again after every match, which leaves key 12 holding the full
                            // matched size.
                            ScanResultStore.getInstance().putSize(12, mFilterTotal);
                        } else {
                            lastGroup.addItem(appInfo);
                            lastGroup.addSize(appInfo.getSize());
                            total += appInfo.getSize();
                        }
                    }
                }

                if (matchedList.size() > 0) {
                    ScanResultStore.getInstance().putGroup(12, matchedList);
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
        // Progress counts only the size of the unmatched rows.
        notifyProgressOnly(total, 100);

        return list;
    }

    /**
     * Key 12 also names the ScanResultStore entries and the cleaner's type, so all three must stay
     * equal.
     */
    @Override
    public int getType() {
        return 12;
    }
}
