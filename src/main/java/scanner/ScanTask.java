/*
 * Groups Cleaner scanners and acts as the single ItemSelectListener for all of them. start()
 * registers itself on each scanner and then starts it, and each onStart, onProgress or onFinished
 * callback is forwarded with its type code to the one ScanListener, if one is set. isScanning and
 * isCleaning are true while any scanner reports running or busy. The single-thread executor is not
 * used by this class itself; callers get it through getExecutor().
 */
package scanner;

import com.prisario.deepcleanmodel.model.entity.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.selmevio.Cleaner;
import app.selmevio.ItemSelectListener;

/**
 * Runs several scanners together and reports each one's start, progress and result to one
 * ScanListener.
 */
public class ScanTask implements ItemSelectListener {

    private final List<Cleaner> scanners = new ArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set it before start() to catch the first onStart; while it is null, callbacks are dropped.
     */
    private ScanListener scanListener;

    /** Null scanners (unknown type codes) are skipped. */
    public void addScanner(Cleaner scanner) {
        if (scanner != null) {
            scanners.add(scanner);
        }
    }

    public void setScanListener(ScanListener listener) {
        this.scanListener = listener;
    }

    public List<Cleaner> getCleaners() {
        // Returns the live list, not a copy, so adding through it bypasses the null check in
        // addScanner.
        return scanners;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public void start() {
        for (Cleaner scanner : scanners) {
            // The listener is set before start(), so a scanner that reports at once does not lose
            // its first callbacks.
            scanner.setListener(this);
            scanner.start();
        }
    }

    public void cancel() {
        for (Cleaner scanner : scanners) {
            scanner.cancel();
        }
    }

    public boolean isScanning() {
        for (Cleaner scanner : scanners) {
            if (scanner.isRunning()) {
                return true;
            }
        }
        return false;
    }

    public boolean isCleaning() {
        for (Cleaner scanner : scanners) {
            if (scanner.isBusy()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStart(int type) {
        if (scanListener != null) {
            scanListener.onScanStart(type);
        }
    }

    @Override
    public void onFinished(int type, List<? extends AppInfo> list) {
        if (scanListener != null) {
            scanListener.onScanEnd(type, list);
        }
    }

    @Override
    public void onProgress(int type, long fileSize, int itemCount, String path) {
        if (scanListener != null) {
            scanListener.onScanProgress(type, fileSize, itemCount, path);
        }
    }
}
