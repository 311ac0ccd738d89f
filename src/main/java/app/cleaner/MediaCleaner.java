/*
 * Deletes checked entries on an IO thread by calling StorageUtils.renameFile on each path, then
 * asks for a media rescan of each one it handled. It adds up the bytes freed and posts a progress
 * percentage after every entry. The resulting AppGroup goes to onResult. Cancellation is checked
 * before each entry, and once it is set the remaining entries are counted as errors while progress
 * still reaches 100.
 */
package app.cleaner;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import app.clean.event.AppGroup;
import app.clean.event.CleanProgressEvent;
import app.clean.event.CodeHolder;
import app.concurrent.ThreadPools;
import app.filetools.StorageUtils;

import com.prisario.deepcleanmodel.model.entity.AppInfo;

import java.io.File;
import java.util.List;

import util.ListUtils;

import org.greenrobot.eventbus.EventBus;

public class MediaCleaner extends BaseScanner {

    public static final Uri FILES_URI = MediaStore.Files.getContentUri("external");
    private final ContentResolver resolver;

    public MediaCleaner(int deleteType) {
        super(deleteType);
        resolver = this.context.getContentResolver();
    }

    @Override
    public void onCleanItems(List<AppInfo> cleanItems) {
        // Runs off the calling thread, so onResult, including its toast call, runs on the IO
        // executor.
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AppGroup appGroup = cleanFiles(cleanItems);
                onResult(appGroup);
            }
        });
    }

    /**
     * Returns an AppGroup with the freed bytes as total size and the number of files done as count.
     */
    public AppGroup cleanFiles(List<? extends AppInfo> cleanFiles) {
        AppGroup appGroup = new AppGroup(getType());
        int size = ListUtils.size(cleanFiles);
        // An empty list returns a group with zero size and count, and posts no progress.
        if (size == 0) {
            return appGroup;
        }
        long freedBytes = 0L;
        int errorCount = 0;
        for (int i = 0; i < size; i++) {
            AppInfo cleanFile = cleanFiles.get(i);
            if (!isCanceled() && StorageUtils.renameFile(context, cleanFile.getPath())) {
                File file = new File(cleanFile.getPath());
                // freed space: recorded size minus what is still on disk
                freedBytes += cleanFile.getSize() - file.length();
                appGroup.addApp(cleanFile);
                StorageUtils.scanMediaFile(context, cleanFile.getPath(), false);
            } else {
                errorCount++;
            }
            // Percent is truncated: with 3 entries the posts are 33, 66, 100.
            EventBus.getDefault().post(new CleanProgressEvent(getType(), (int) ((i + 1) * 100.0F / size)));
        }
        if (freedBytes > 0) {
            // Posted only when some bytes were freed, not merely when files were handled.
            EventBus.getDefault().post(CodeHolder.of(0));
        }
        appGroup.setTotalSize(freedBytes);
        // Successes only, which drives the toast choice in BaseScanner.onResult.
        appGroup.setCount(size - errorCount);
        return appGroup;
    }
}
