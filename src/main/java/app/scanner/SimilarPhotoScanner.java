/*
 * Finds groups of visually similar images in the external media store. collectPhotos queries the
 * images and moves those under the store's filter path into similarPhotos. It hashes the rest on a
 * three-thread pool and keeps each 64-bit hash in the date field. scan then hashes the filtered
 * photos, and both sets go through addToGroup, which joins photos whose hashes differ in fewer
 * than 5 bits. Groups with more than one photo get titles: the filtered groups go to
 * ScanResultStore under type 15, and the others are returned. collectPhotos has to run before the
 * loop over similarPhotos, because it fills that list.
 */
package app.scanner;

import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.model.entity.AppInfoGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import app.selmevio.AppInfoFactory;
import app.selmevio.BaseScanner;
import app.selmevio.ScanResultStore;
import app.util.DeviceUtil;
import app.filetools.IntervalGate;
import app.resources.StringRes;
import app.task.ScanTask;
import app.util.CursorUtils;
import util.FileUtils;
import util.ListUtils;
import util.Logger;

public class SimilarPhotoScanner extends BaseScanner
{
    private static final String TAG = "h";
    /**
     * Title format used for groups in display modes 2 and 3, applied to the modification time of
     * each group's first photo.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /**
     * Holds the photos whose path contains the store's filter path. collectPhotos fills it, and
     * scan hashes and groups its photos.
     */
    private final List<AppInfo> similarPhotos = new ArrayList<>();

    /**
     * Each hashing task checks this gate before reporting progress, so not every finished photo
     * sends an update.
     */
    private final IntervalGate progressThrottle = new IntervalGate(1000L);
    private final String groupPrefix;

    public SimilarPhotoScanner( )
    {
        // Text placed before the serial number in group titles when the display mode is not 2 or
        // 3.
        groupPrefix = context.getString(StringRes.similarGroupPrefix);
    }

    @Override
    public int getType( )
    {
        // 15 is also the key under which scan puts the filter-path groups into ScanResultStore.
        return 15;
    }

    @Override
    public List<? extends AppInfo> scan( )
    {
        List<AppInfo> infoList = collectPhotos();
        if (Logger.enabled)
        {
            Logger.debug(TAG, "AllPhotos:" + ListUtils.describe(infoList));
        }

        // collectPhotos returns null when it is canceled while reading the cursor, and scan then
        // stops with null as well.
        if (isCanceled() || infoList == null)
        {
            return null;
        }

        /* Group results */
        List<AppInfoGroup> tempGroupList = new ArrayList<>();
        for (AppInfo info : infoList)
        {
            if (isCanceled()) return null;
            // imageHash returns 0 when the bitmap can't be loaded, and such photos are kept out of
            // every group.
            if(info.getDate() != 0) {
                addToGroup(tempGroupList, info);
            }
        }

        List<AppInfoGroup> primaryGroupResult = new ArrayList<>();
        List<AppInfoGroup> secondaryGroupResult = new ArrayList<>();
        // The photos in similarPhotos are not hashed in collectPhotos: each is hashed here.
        for (AppInfo info : similarPhotos)
        {
            if (isCanceled()) return null;
            // These photos are hashed on the calling thread one at a time, unlike the pool used in
            // collectPhotos.
            info.setDate(ImageHashUtil.imageHash(context, info.getPath()));
            if(info.getDate() != 0) {
                addToGroup(secondaryGroupResult, info);
            }
        }

        /*Primary Groups */
        if (Logger.enabled)
        {
            Logger.debug("SimilarPhotoScanner", "temp:" + ListUtils.describe(tempGroupList));
        }
        List<AppInfoGroup> groupList = new ArrayList<>();
        // Titles are numbered from 1 in the order the groups were created, which follows the
        // query's newest-first order. For group sizes 1, 3 and 2, only the last two are kept,
        // titled prefix plus 1 and prefix plus 2.
        int serialNumber = 1;
        int displayMode = DeviceUtil.getDisplayMode(context);
        if (displayMode != 2 && displayMode != 3)
        {
            for (AppInfoGroup group : tempGroupList)
            {
                // A group with a single photo has no match, so it is dropped.
                if (group.getCount() > 1)
                {
                    group.setTitle(groupPrefix + serialNumber++);
                    groupList.add(group);
                }
            }
        }
        else
        {
            for (AppInfoGroup group : tempGroupList)
            {
                if (group.getCount() > 1)
                {
                    // getDateModified is the first photo's modification time, which addToGroup
                    // copied when it created the group.
                    group.setTitle(dateFormat.format(group.getDateModified()));
                    groupList.add(group);
                }
            }
        }


        /*Reset Serial Number*/
        serialNumber = 1;

        /*Secondary Groups*/
        int displayMode2 = DeviceUtil.getDisplayMode(context);
        // The filtered groups follow the same titling rules, with numbering starting again from 1.
        if (displayMode2 != 2 && displayMode2 != 3)
        {
            for (AppInfoGroup group : secondaryGroupResult)
            {
                if (group.getCount() > 1)
                {
                    group.setTitle(groupPrefix + serialNumber++);
                    primaryGroupResult.add(group);
                }
            }
        }
        else
        {
            for (AppInfoGroup group : secondaryGroupResult)
            {
                if (group.getCount() > 1)
                {
                    group.setTitle(dateFormat.format(group.getDateModified()));
                    primaryGroupResult.add(group);
                }
            }
        }

        // The filter-path groups reach the store only when at least one of them holds two or more
        // photos.
        if (primaryGroupResult.size() > 0)
        {
            ScanResultStore.getInstance().putResults(15, primaryGroupResult);
            // The flag true takes the size of every photo in the groups.
            ScanResultStore.getInstance().putSize(15, AppInfoFactory.totalSize(primaryGroupResult, true));
            ScanResultStore.getInstance().putTotal(AppInfoFactory.totalSize(primaryGroupResult, true));
        }

        // Only the total size of the returned groups reaches updateProgress.
        long totalSelectedPrimaryPhotos = AppInfoFactory.totalSize(groupList, true);
        updateProgress(totalSelectedPrimaryPhotos, 100);
        if (Logger.enabled)
        {
            Logger.debug("SimilarPhotoScanner", "result:" + ListUtils.describe(groupList));
        }

        return groupList;
    }

    private List<AppInfo> collectPhotos( )
    {
        List<AppInfo> infoList = new ArrayList<>();
        // Queries images larger than 0 bytes, newest modification first, and reads path, title,
        // size, bucket name and modification time by column indexes 0 to 4.
        Uri uri = MediaStore.Files.getContentUri("external");
        final String[] projection = {
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.TITLE,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_MODIFIED};

        Cursor cursor = null;
        try
        {
            String storageRoot = context.getString(StringRes.storagePrefix);
            cursor = context.getContentResolver().query(uri, projection,
                    MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " and " + MediaStore.MediaColumns.SIZE + ">0",
                    null, MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc");

            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    if (isCanceled())
                    {
                        return null;
                    }

                    String path = cursor.getString(0);
                    // Rows whose path is not an existing file are skipped.
                    if (FileUtils.isExistingFile(path))
                    {
                        AppInfo appInfo = AppInfoFactory.create();
                        appInfo.setPath(path);
                        appInfo.setName(cursor.getString(1));
                        appInfo.setSize(cursor.getLong(2));
                        // The label is the storage prefix followed by the bucket name.
                        appInfo.setLabel(storageRoot + cursor.getString(3));
                        appInfo.setDateModified(cursor.getLong(4));
                        // Values under 9,000,000,000 are treated as seconds and converted to
                        // milliseconds, so 1,000,000,000 becomes 1,000,000,000,000. Larger values
                        // are left unchanged.
                        if (appInfo.getDateModified() < 9000000000L)
                        {
                            appInfo.setDateModified(appInfo.getDateModified() * 1000L);
                        }
                        // Paths containing the filter path go to similarPhotos and are hashed in
                        // scan(), not below.
                        if( ScanResultStore.getInstance().getFilterPath() != null && path.contains(ScanResultStore.getInstance().getFilterPath()))
                        {
                            similarPhotos.add(appInfo);
                        }
                        else {
                            infoList.add(appInfo);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // keep the photos read before the error
        }
        finally
        {
            CursorUtils.closeQuietly(cursor);
        }

        long before = SystemClock.elapsedRealtime();
        if (infoList.size() > 0)
        {
            // Three worker threads hash the photos, and each task writes only to its own AppInfo.
            ExecutorService executor = Executors.newFixedThreadPool(3);
            // The latch holds one count per photo. Each task counts down even after cancellation,
            // so await returns once every task has run.
            final CountDownLatch latch = new CountDownLatch(infoList.size());
            final AtomicInteger count = new AtomicInteger(0);
            final int total = infoList.size();
            for (final AppInfo info : infoList)
            {
                executor.execute(new Runnable( )
                {
                    @Override
                    public void run( )
                    {
                        // Counts tasks that have started, so progress for 50 started out of 200 is
                        // 25 percent.
                        count.incrementAndGet();
                        if (!isCanceled())
                        {
                            // the image hash is kept in the date field and compared in addToGroup
                            info.setDate(ImageHashUtil.imageHash(context, info.getPath()));
                            if (progressThrottle.isIntervalElapsed())
                            {
                                updateProgress(0, (int) (count.get() * 100f / total));
                            }
                        }
                        latch.countDown();
                    }
                });
            }
            // shutdown accepts no new tasks but lets the queued ones finish; the latch is what
            // waits for them.
            executor.shutdown();
            try
            {
                latch.await();
            }
            catch (InterruptedException e)
            {
                // If the wait is interrupted, infoList is returned while some tasks may still be
                // writing hashes.
                if (Logger.enabled)
                {
                    e.printStackTrace();
                }
            }
        }
        Logger.info("SimplePhoto", "time:" + (SystemClock.elapsedRealtime() - before));
        return infoList;
    }

    /**
     * Adds info to the first group whose hash differs from it in fewer than 5 bits, and starts a
     * new group when none does. A group's hash is its first photo's and never changes, so the
     * result depends on order. A photo 3 bits from the first member joins even if it is 7 bits
     * from another member.
     */
    private static void addToGroup(List<AppInfoGroup> groupList, AppInfo info)
    {
        boolean contains = false;
        for (AppInfoGroup group : groupList)
        {
            if (ImageHashUtil.hammingDistance(info.getDate(), group.getDate()) < 5)
            {
                contains = true;
                // Photos that join an existing group are marked selected; the photo that starts a
                // group is not set here.
                info.setSelected(group.getCount() >= 1);
                group.addInfo(info);
                break;
            }
        }

        if (!contains)
        {
            AppInfoGroup group = new AppInfoGroup();
            group.setGroup(true);
            group.addInfo(info);
            group.addSize(info.getSize());
            // The new group keeps this photo's hash for later comparisons and its modification
            // time for the title.
            group.setDate(info.getDate());
            group.setDateModified(info.getDateModified());
            groupList.add(group);
        }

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
