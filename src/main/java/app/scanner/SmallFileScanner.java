/*
 * Collects image files under 10240 bytes from the media store and groups them by bucket name. Rows
 * arrive sorted by bucket name, then newest-added first, so a new group starts whenever the bucket
 * name differs from the current group's title. Rows whose path contains the store's filter path
 * build a separate set of groups. Those groups and their size go to ScanResultStore under type 13,
 * while the other groups are returned and their byte total goes to updateProgress.
 */
package app.scanner;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.model.entity.AppInfoGroup;

import java.util.ArrayList;
import java.util.List;

import app.selmevio.AppInfoFactory;
import app.selmevio.BaseScanner;
import app.selmevio.ScanResultStore;
import app.scan.SizeComparator;
import app.task.ScanTask;
import app.util.CursorUtils;
import util.FileUtils;
import util.ListUtils;
import util.Logger;
import util.StringUtils;

public class SmallFileScanner extends BaseScanner
{

    @Override
    public int getType( )
    {
        // 13 is also the key under which scan stores the filter-path groups in ScanResultStore.
        return 13;
    }

    @Override
    public List<? extends AppInfo> scan( )
    {
        List<AppInfoGroup> infoList = new ArrayList<>();
        List<AppInfoGroup> secondaryinfoList = new ArrayList<>();
        Uri uri = MediaStore.Files.getContentUri("external");
        final String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME};
        Cursor cursor = null;
        long totalSize = 0;
        long filteredSize = 0;
        try
        {
            // Size must be strictly under 10240 bytes. The grouping below depends on this sort by
            // bucket name.
            cursor = context.getContentResolver().query(uri, projection, MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " and " + MediaStore.MediaColumns.SIZE + "<" + 10240, null,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " asc" + ", " + MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
            // Starting placeholders that are never added to a list; only the groups created when a
            // bucket name changes are added.
            AppInfoGroup primaryGroup = new AppInfoGroup();
            AppInfoGroup secondaryGroup = new AppInfoGroup();
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    String path = cursor.getString(0);
                    if (FileUtils.isExistingFile(path))
                    {
                        String title = cursor.getString(3);
                        // The filter path decides whether the bucket name is compared with the
                        // current filtered group or the current other group, so each side tracks
                        // its own run of names. Buckets A, A, B in order give group A with two
                        // files and group B with one.
                        AppInfoGroup currentGroup = ScanResultStore.getInstance().getFilterPath() != null && path.contains(ScanResultStore.getInstance().getFilterPath()) ? secondaryGroup : primaryGroup;
                        boolean sameName = StringUtils.isSame(title, currentGroup.getTitle());
                        if (!sameName)
                        {
                            if( ScanResultStore.getInstance().getFilterPath() != null && path.contains(ScanResultStore.getInstance().getFilterPath()))
                            {
                                secondaryGroup = new AppInfoGroup();
                                secondaryGroup.setGroup(true);
                                secondaryGroup.setTitle(title);
                                secondaryinfoList.add(secondaryGroup);
                            }else {
                                primaryGroup = new AppInfoGroup();
                                primaryGroup.setGroup(true);
                                primaryGroup.setTitle(title);
                                infoList.add(primaryGroup);
                            }
                        }
                        long size = cursor.getLong(2);
                        // The group for a zero-size row has already been created above, so it can
                        // stay empty; the row itself adds nothing.
                        if (size == 0) continue;
                        AppInfo appInfo = AppInfoFactory.create();
                        appInfo.setPath(path);
                        appInfo.setName(cursor.getString(1));
                        appInfo.setSize(size);
                        if( ScanResultStore.getInstance().getFilterPath() != null && path.contains(ScanResultStore.getInstance().getFilterPath()))
                        {
                            secondaryGroup.addSize(size);
                            secondaryGroup.addInfo(appInfo);
                        }
                        else {
                            primaryGroup.addSize(size);
                            primaryGroup.addInfo(appInfo);
                        }
                        if( ScanResultStore.getInstance().getFilterPath() != null && path.contains(ScanResultStore.getInstance().getFilterPath()))
                        {
                            filteredSize += appInfo.getSize();
                            // The running filtered total is written to the store after each
                            // filtered file, so the store holds the full sum when the loop ends.
                            ScanResultStore.getInstance().putSize(13, filteredSize);
                        }
                        else {
                            totalSize += appInfo.getSize();
                        }
                    }
                }

                // Both group lists are pruned with the same SizeComparator rule, once all rows
                // have been read.
                ListUtils.removeIf(infoList, new SizeComparator( ));
                ListUtils.removeIf(secondaryinfoList, new SizeComparator( ));
            }
            // The filtered groups and their total reach the store only when at least one filtered
            // group remains after pruning.
            if (secondaryinfoList.size() > 0)
            {
                ScanResultStore.getInstance().putResults(13, secondaryinfoList);
                ScanResultStore.getInstance().putTotal( filteredSize);
            }
        }
        catch (Exception e)
        {
            // On an exception, the groups built so far are still returned, unpruned if the failure
            // came before that step.
            if (Logger.enabled)
            {
                e.printStackTrace();
            }
        }
        finally
        {
            CursorUtils.closeQuietly(cursor);
        }
        updateProgress(totalSize, 100);
        return infoList;
    }

    /**
     * Marks the task for notification before the base class handles the results.
     */
    @Override
    public void onScanned(List<? extends AppInfo> list)
    {
        ((ScanTask)getTask()).setNotify(true);
        super.onScanned(list);
    }
}
