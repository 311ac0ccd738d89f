/*
 * Lists video files larger than 0 bytes from the external media store, each with its path, title,
 * size, modification time and a label made from its duration. Videos whose path contains the
 * store's filter path are kept apart and stored in ScanResultStore under type 6, together with
 * their byte total. The other videos are returned, and their byte total is passed to
 * updateProgress.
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
import app.task.ScanTask;
import app.util.CursorUtils;
import app.util.DateFormatter;
import util.FileUtils;
import util.Logger;

public class VideoScanner extends BaseScanner
{

    @Override
    public int getType( )
    {
        // 6 is also the key under which scan stores the filter-path videos in ScanResultStore.
        return 6;
    }

    @Override
    public List<AppInfo> scan( )
    {
        List<AppInfo> infoList = new ArrayList<>();
        List<AppInfo>  secondaryinfoList = new ArrayList<>();
        Uri uri = MediaStore.Files.getContentUri("external");
        final String[] projection = {
                MediaStore.Files.FileColumns.DATA,
                MediaStore.MediaColumns.TITLE,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.Video.VideoColumns.DURATION
        };
        Cursor cursor = null;
        long totalSize = 0;
        long filteredSize = 0;
        try
        {
            // No sort order is given, so the list follows whatever order the provider returns.
            cursor = context.getContentResolver().query(uri, projection, MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + " and " + MediaStore.MediaColumns.SIZE + ">0", null, null);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    String path = cursor.getString(0);
                    if (FileUtils.isExistingFile(path))
                    {
                        AppInfo appInfo = AppInfoFactory.createVideo();
                        appInfo.setPath(path);
                        appInfo.setName(cursor.getString(1));
                        appInfo.setSize(cursor.getLong(2));
                        appInfo.setDate(cursor.getLong(3));
                        // Values under 9,000,000,000 are treated as seconds and converted to
                        // milliseconds, so 1,000,000,000 becomes 1,000,000,000,000.
                        if (appInfo.getDate() < 9000000000L)
                        {
                            appInfo.setDate(appInfo.getDate() * 1000L);
                        }
                        // The duration read from column 4 is formatted into the label.
                        appInfo.setLabel(DateFormatter.formatDuration(cursor.getLong(4)));
                        if( ScanResultStore.getInstance().getFilterPath() != null && path.contains(ScanResultStore.getInstance().getFilterPath()))
                        {
                            secondaryinfoList.add(appInfo);
                        }
                        else {
                            infoList.add(appInfo);
                        }

                        if( ScanResultStore.getInstance().getFilterPath() != null && path.contains(ScanResultStore.getInstance().getFilterPath()))
                        {
                            filteredSize += appInfo.getSize();
                            // The running filtered total is written after each filtered video, so
                            // the store holds the full sum when the loop ends.
                            ScanResultStore.getInstance().putSize(6, filteredSize);
                        }
                        else {
                            totalSize += appInfo.getSize();
                        }
                    }
                }
            }
            // Filtered videos and their total reach the store only when at least one was found.
            if(secondaryinfoList.size()>0) {
                ScanResultStore.getInstance().putResults(6, secondaryinfoList);
                ScanResultStore.getInstance().putTotal(filteredSize);
            }
        } catch (Exception e) {
            // On an exception, the videos read so far are still returned and totalSize keeps its
            // partial sum.
            if (Logger.enabled) {
                e.printStackTrace();
            }
        } finally {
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
