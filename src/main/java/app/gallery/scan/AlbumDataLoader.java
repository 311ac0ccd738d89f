/*
 * Brings the hidden-media database in line with the files on disk, on a background executor.
 * startScan allows one ScanRunnable at a time. The runnable inserts scanned files that are not yet
 * stored and deletes stored records whose files are gone. It posts a MediaChangeEvent when either
 * step changed anything.
 */
package app.gallery.scan;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

import app.database3.HideDbManager;
import concurrent.ThreadPools;
import org.greenrobot.eventbus.EventBus;
import event.MediaChangeEvent;
import util.FileUtils;
import util.ListUtils;

public class AlbumDataLoader {

    private BaseActivity activity;
    private ScanRunnable scanner;

    public AlbumDataLoader(BaseActivity activity) {
        this.activity = activity;
    }

    public void startScan() {
        // A new scan starts only when none exists or the last one reached state 2; a queued or
        // running scan (state 0 or 1) makes this a no-op.
        if (this.scanner != null) {
            if (this.scanner.state != 2) {
                return;
            }
        }
        this.scanner = new ScanRunnable();
        ThreadPools.getPrimaryExecutor().execute(this.scanner);
    }

    class ScanRunnable implements Runnable {
        /**
         * Volatile so startScan, called from another thread, sees the worker's updates.
         */
        private volatile int state = 0;

        ScanRunnable() {
        }

        @Override
        public void run() {
            this.state = 1;
            boolean changed = false;
            List<ImageEntity> oldImages = HideDbManager.getInstance().getAllImages();

            List<ImageEntity> cryptImages = new MediaFileScanner(activity).scanHiddenFiles();
            cryptImages.addAll(new MediaFileScanner(activity).scanTrashFiles());
            boolean removeDelete = false;
            if (!cryptImages.isEmpty()) {
                // Keeps only entries not already stored, going by ImageEntity.equals.
                cryptImages.removeAll(oldImages);
                removeDelete = HideDbManager.getInstance().insertImages(cryptImages) > 0;
            }
            // oldImages was read before the insert, so only previously stored records are checked;
            // what remains after this are the ones whose file no longer exists.
            ListUtils.removeIf(oldImages, p -> FileUtils.exists(p.getDataPath()));
            HideDbManager.getInstance().deleteImages(oldImages);
            changed = changed || !oldImages.isEmpty();
            if (removeDelete || changed) {
                EventBus.getDefault().post(new MediaChangeEvent());
            }
            this.state = 2;
        }
    }
}
