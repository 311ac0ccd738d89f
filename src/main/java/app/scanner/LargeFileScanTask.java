/*
 * Scans media-store files larger than 10 MiB, newest-modified first, and sorts each viable row
 * into one of four groups by its media_type column: 3, 2, 1, or any other value. Each group has a
 * twin that collects rows whose path contains the shared ScanResultStore path. The twins are
 * stored together under key 14, while the non-empty main groups are sorted and returned.
 * ScanOptions flags can drop rows by category, and the other-files bucket also checks APK and
 * document suffixes and a media type derived from the path. Only the main groups' total is
 * reported as progress.
 */
package app.scanner;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.model.entity.AppInfoGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.cleaner.MediaCleaner;
import app.selmevio.AppInfoFactory;
import app.selmevio.BaseScanner;
import app.selmevio.ScanResultStore;
import app.filetools.MimeTypes;
import app.resources.StringRes;
import app.scan.AppSizeComparator;

import app.util.CursorUtils;
import app.util.DateFormatter;
import util.FileUtils;
import util.Logger;

/**
 * 扫描大文件
 */
public class LargeFileScanTask extends BaseScanner {
    /**
     * Read once at construction from a string resource and used as the label prefix for type-1 and
     * other-files entries.
     */
    private final String typeLabel;

    public LargeFileScanTask() {
        typeLabel = context.getString(StringRes.FILE_LABEL);
    }


    @Override
    public List<? extends AppInfo> loadAppInfos() {
        // Holds AppInfoGroup objects, which the declared type allows because a group is an
        // AppInfo; a capacity of 4 fits the four groups.
        List<AppInfo> list = new ArrayList<>(4);
        List<AppInfo> filterList = new ArrayList<>(4);

        // Main groups by media_type column: group1 for 3, group2 for 2, group3 for 1, group4 for
        // any other value.
        AppInfoGroup group1 = AppInfoFactory.createSecondaryGroup(context);
        AppInfoGroup group2 = AppInfoFactory.createCategoryGroup(context);
        AppInfoGroup group3 = AppInfoFactory.createHiddenCategoryGroup(context);
        AppInfoGroup group4 = AppInfoFactory.createGroupForType(context);

        // The same four kinds again, filled only by rows whose path contains the filter path, so a
        // kept file lands in one of the eight groups.
        AppInfoGroup filterGroup1 = AppInfoFactory.createSecondaryGroup(context);
        AppInfoGroup filterGroup2 = AppInfoFactory.createCategoryGroup(context);
        AppInfoGroup filterGroup3 = AppInfoFactory.createHiddenCategoryGroup(context);
        AppInfoGroup filterGroup4 = AppInfoFactory.createGroupForType(context);

        long total = 0;
        long filterTotal = 0;
        Uri mImageUri = MediaStore.Files.getContentUri("external");
        // Indexes used below: 0 path, 1 media_type, 2 title, 3 size, 4 modification time, 5
        // duration, 6 artist.
        String[] projection = new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.DURATION, MediaStore.Files.FileColumns.ARTIST};
        Cursor cursor = null;

        // A fresh instance has every flag false and none is set here, so as written no skip below
        // is taken.
        ScanOptions options = new ScanOptions();
        try {
            //只查询大于10M的文件
            String where = "_size>10485760";
            // Local codes compared with the media_type column and, in the default branch, with the
            // media type from MimeTypes.
            final int MEDIA_TYPE_IMAGE = 3;
            final int MEDIA_TYPE_AUDIO = 2;
            final int MEDIA_TYPE_VIDEO = 1;
            // Ordering by modification time descending makes rows arrive newest first, and items
            // are offered to each group in that order.
            cursor = context.getContentResolver().query(mImageUri,
                    projection, where, null, MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // A failure on any single row breaks out of the loop, keeping whatever the
                    // groups held by then.
                    try {
                        String path = cursor.getString(0);
                        if (FileUtils.isViable(path)) {
                            AppInfo appInfo = new AppInfo();
                            appInfo.setPath(path);
                            appInfo.setName(cursor.getString(2));
                            appInfo.setSize(cursor.getLong(3));
                            appInfo.setSelected(false);
                            // The modification time goes into the cache-size field; under
                            // 9,000,000,000 it counts as seconds, so 1,000 becomes 1,000,000.
                            appInfo.setCacheSize(cursor.getLong(4));
                            //时间以秒为单位时转换为毫秒
                            if (appInfo.getCacheSize() < 9000000000L) {
                                appInfo.setCacheSize(appInfo.getCacheSize() * 1000);
                            }

                            int type = cursor.getInt(1);
                            switch (type) {
                                case MEDIA_TYPE_IMAGE:
                                    // Inside the switch, continue applies to the enclosing while
                                    // loop, so the row is dropped and the next one is read.
                                    if (options.skipImages) {
                                        continue;
                                    }
                                    // Type 3 rows get a duration-only label; type 2 rows below add
                                    // the artist after a space.
                                    appInfo.setLabel(DateFormatter.formatDuration(cursor.getInt(5)));
                                    appInfo.setMediaType(type);
                                    // Each branch adds the entry to one group and adds its size to
                                    // that group and to the matching running total.
                                    if (ScanResultStore.getInstance().getPath() != null && path.contains(ScanResultStore.getInstance().getPath())) {
                                        filterGroup1.addItem(appInfo);
                                        filterGroup1.addSize(appInfo.getSize());
                                        filterTotal += appInfo.getSize();
                                    } else {
                                        group1.addItem(appInfo);
                                        group1.addSize(appInfo.getSize());
                                        total += appInfo.getSize();
                                    }
                                    break;

                                case MEDIA_TYPE_AUDIO:
                                    if (options.skipAudio) {
                                        continue;
                                    }
                                    appInfo.setLabel(DateFormatter.formatDuration(cursor.getInt(5)) + " " + cursor.getString(6));
                                    appInfo.setMediaType(type);
                                    if (ScanResultStore.getInstance().getPath() != null && path.contains(ScanResultStore.getInstance().getPath())) {
                                        filterGroup2.addItem(appInfo);
                                        filterGroup2.addSize(appInfo.getSize());
                                        filterTotal += appInfo.getSize();
                                    } else {
                                        group2.addItem(appInfo);
                                        group2.addSize(appInfo.getSize());
                                        total += appInfo.getSize();
                                    }
                                    break;

                                case MEDIA_TYPE_VIDEO:
                                    if (options.skipVideos) {
                                        continue;
                                    }
                                    appInfo.setLabel(typeLabel + FileUtils.getPathInfo(path));
                                    appInfo.setMediaType(type);
                                    if (ScanResultStore.getInstance().getPath() != null && path.contains(ScanResultStore.getInstance().getPath())) {
                                        filterGroup3.addItem(appInfo);
                                        filterGroup3.addSize(appInfo.getSize());
                                        filterTotal += appInfo.getSize();
                                    } else {
                                        group3.addItem(appInfo);
                                        group3.addSize(appInfo.getSize());
                                        total += appInfo.getSize();
                                    }
                                    break;

                                default: {
                                    // Rows of any other media type are filtered in order: APK
                                    // suffix, then document suffix, then a media type MimeTypes
                                    // derives from the path.
                                    if (options.skipApks && isApk(path)) {
                                        continue;
                                    }

                                    if (options.skipDocuments && hasDocumentExtension(path)) {
                                        continue;
                                    }

                                    // Lets a file the store left unclassified still be skipped as
                                    // type 3 or 2 when its path maps to one of them.
                                    int mediaType = MimeTypes.getMimeType(path).mediaType;
                                    if (options.skipImages && mediaType == MEDIA_TYPE_IMAGE) {
                                        continue;
                                    }

                                    if (options.skipAudio && mediaType == MEDIA_TYPE_AUDIO) {
                                        continue;
                                    }

                                    appInfo.setLabel(typeLabel + FileUtils.getPathInfo(path));
                                    appInfo.setMediaType(10089);
                                    if (ScanResultStore.getInstance().getPath() != null && path.contains(ScanResultStore.getInstance().getPath())) {
                                        filterGroup4.addItem(appInfo);
                                        filterGroup4.addSize(appInfo.getSize());
                                        filterTotal += appInfo.getSize();
                                    } else {
                                        group4.addItem(appInfo);
                                        group4.addSize(appInfo.getSize());
                                        total += appInfo.getSize();
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (Logger.DEBUG) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }

            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        } finally {
            CursorUtils.close(cursor);
        }

        // Only non-empty groups are returned, appended in the order 1 to 4 before sorting.
        if (group1.getItemCount() > 0) {
            list.add(group1);
        }
        if (group2.getItemCount() > 0) {
            list.add(group2);
        }
        if (group3.getItemCount() > 0) {
            list.add(group3);
        }
        if (group4.getItemCount() > 0) {
            list.add(group4);
        }

        if (filterGroup1.getItemCount() > 0) {
            filterList.add(filterGroup1);
        }
        if (filterGroup2.getItemCount() > 0){
            filterList.add(filterGroup2);
        }
        if (filterGroup3.getItemCount() > 0) {
            filterList.add(filterGroup3);
        }
        if (filterGroup4.getItemCount() > 0) {
            filterList.add(filterGroup4);
        }

        // The filter groups' size is stored once here, after the loop, instead of per row as in
        // the other scanners, and is also added to the store's total.
        if (filterList.size() > 0) {
            ScanResultStore.getInstance().putSize(14, filterTotal);
            ScanResultStore.getInstance().putGroup(14, filterList);
            ScanResultStore.getInstance().addSize(filterTotal);
        }

        // Only the returned list is sorted with AppSizeComparator; filterList keeps the group
        // order 1 to 4.
        Collections.sort(list, new AppSizeComparator());

        // Progress carries only the main groups' total and is reported even if the query failed.
        notifyProgressOnly(total, 100);


        return list;
    }

    /**
     * Lowercasing first lets "Setup.APK" match as "setup.apk".
     */
    private boolean isApk(String path) {
        return path.toLowerCase().endsWith(".apk");
    }

    /**
     * Reuses the document scanner's suffixes: "Notes.PDF" lowercases to "notes.pdf", which ends
     * with ".pdf", so it returns true, while "file.pdf.bak" returns false.
     */
    private boolean hasDocumentExtension(String path) {
        String lowerPath = path.toLowerCase();
        for (String extension : DocumentScanTask.EXTENSIONS) {
            if (lowerPath.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The adapter is a clean task built on app.cleaner.BaseScanner (DefaultFileCleaner unless replaced).
     */
    @Override
    public void addItems(List<? extends AppInfo> list) {
        ((app.cleaner.BaseScanner) getAdapter()).setNotify(true);
        super.addItems(list);
    }

    /**
     * Key 14 is also the ScanResultStore key used above, so the two must stay equal.
     */
    @Override
    public int getType() {
        return 14;
    }


}
