/*
 * Base for scanners that load entries on the IO pool, report to an ItemSelectListener on the main
 * thread, and hand entries to a CleanTask for removal. start marks the scanner running, posts
 * onStart, runs loadAppInfos in the background and passes the result through onScanned to
 * notifyFinished. Subclasses supply the scan by overriding loadAppInfos or scan. cancel clears
 * running, sets the CancelState that every posted callback checks, and cancels any clean task.
 */
package app.selmevio;

import android.content.Context;

import com.prisario.deepcleanmodel.model.entity.AppInfo;

import java.util.List;

import app.cleaner.CleanTask;
import app.cleaner.DefaultFileCleaner;
import app.concurrent.ThreadPools;

import util.AppContext;
import util.CancelState;
import util.MainThreadExecutor;

public abstract class BaseScanner implements Cleaner, scanner.Scanner {

    protected Context context;
    /**
     * Created lazily by getAdapter for this scanner's type, or replaced through setAdapter.
     */
    private CleanTask adapter;
    private final CancelState cancelState = new CancelState();
    private ItemSelectListener listener;
    private boolean running;
    /**
     * Set only in addItems and never cleared in this class, so isCleanFinished reflects every
     * clean after the first.
     */
    private boolean cleanStarted;

    public BaseScanner() {
        this.context = AppContext.getInstance().getContext();
    }

    public CleanTask getAdapter() {
        if (adapter == null) {
            // The first call creates a DefaultFileCleaner for getType(), and later calls return
            // that same task.
            adapter = new DefaultFileCleaner(getType());
        }
        return adapter;
    }


    public boolean isCancelled() {
        return cancelState.isCancelled();
    }

    @Override
    public void addItems(List<? extends AppInfo> items) {
        // The flag is set before the clean call, so isCleanFinished turns true as soon as the task
        // stops being busy.
        cleanStarted = true;
        getAdapter().clean(items);
    }

    @Override
    public boolean isBusy() {
        // Returns false when no task exists yet, and does not create one.
        return adapter != null && adapter.isRunning();
    }

    @Override
    public synchronized boolean isRunning() {
        return running;
    }

    @Override
    public void cancel() {
        // Running is cleared first, then the cancel flag is set, so callbacks already posted see
        // isCancelled and do nothing.
        setRunning(false);
        cancelState.cancel();
        if (adapter != null) {
            adapter.cancel();
        }
    }

    @Override
    public void start() {
        // Synchronised read. running only becomes true in notifyStart, which is called just
        // below.
        if (isRunning()) {
            return;
        }
        notifyStart();
        //后台扫描数据
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Returning here skips notifyFinished, so running is cleared here before
                // returning.
                if (isCancelled()) {
                    setRunning(false);
                    return;
                }
                List<? extends AppInfo> list = loadAppInfos();
                // onScanned ends in notifyFinished by default. An override that skips it must
                // clear running itself, or later start calls return at once.
                onScanned(list);
            }
        });
    }


    @Override
    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public List<? extends AppInfo> loadAppInfos() {
        return scan();
    }

    /**
     * Scanners written against scan() override this instead of loadAppInfos.
     */
    public List<? extends AppInfo> scan() {
        // The default returns a fresh empty list, so the listener gets a finish with no items.
        return new java.util.ArrayList<AppInfo>();
    }

    public void onScanned(List<? extends AppInfo> list) {
        notifyFinished(list);
    }

    public void updateProgress(long size, int count) {
        notifyProgressOnly(size, count);
    }

    public boolean isCanceled() {
        return isCancelled();
    }

    public void notifyFinished(final List<? extends AppInfo> items) {
        // Running is cleared on the worker thread before the callback is posted, so the listener
        // already sees the scanner as stopped.
        setRunning(false);
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The listener and the cancel state are read when the Runnable runs, not when it
                // is posted, so a cancel in between drops the callback.
                if (listener != null && !isCancelled()) {
                    listener.onFinished(getType(), items);
                }
            }
        });
    }

    public void notifyProgressOnly(long size, int count) {
        notifyProgress(size, count, null);
    }

    public void notifyProgress(final long size, final int count, final String path) {
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !isCancelled()) {
                    listener.onProgress(getType(), size, count, path);
                }
            }
        });
    }

    public void notifyStart() {
        running = true;
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !isCancelled()) {
                    listener.onStart(getType());
                }
            }
        });
    }

    public void setAdapter(CleanTask adapter) {
        this.adapter = adapter;
    }

    protected synchronized void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public boolean isCleanFinished() {
        // True only after addItems has been called and while the task reports not busy.
        return cleanStarted && !isBusy();
    }

    public CleanTask getTask() {
        return getAdapter();
    }

    public CleanTask getCleanTask() {
        return getAdapter();
    }
}
