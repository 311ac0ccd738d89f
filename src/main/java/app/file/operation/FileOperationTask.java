/*
 * Runs a list of file operations on the calling worker thread as one task, with progress
 * reporting, pause, resume, stop and storage-permission prompts. run registers the task in a
 * static map keyed by its id so findTask can reach it, and picks an operation type from the first
 * item. It may finish early in handleAccessFlow; otherwise it executes each item in order and
 * collects those that succeed. While waiting for a user grant or for resume, the worker blocks on
 * a CountDownLatch that other threads release through the public grant and resume methods.
 * fileListener is called on the worker thread; progressCallback and progressListener run on the
 * main thread through handler.
 */
package app.file.operation;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;

import app.datasave.Cancelable;
import app.datasave.ResultCallback;
import app.datasave.SaveCallback;
import app.filedialog.DefaultDialogLauncher;
import app.filedialog.DialogLauncher;
import app.filedialog.PathSource;
import app.storage.StorageRenameHelper;
import app.storage.StoragePermission;

import com.prisario.file.dialog.ActivityScopeAccredit;
import com.prisario.file.entity.OperationParam;

import event.FrameEditTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import util.AppContext;
import util.CancelState;
import app.media.MediaStoreUtils;

public class FileOperationTask implements Runnable {
    /**
     * Tasks currently inside run, keyed by taskId and read or written only under the class lock;
     * each entry is removed on every exit path of run.
     */
    private static final SparseArray<FileOperationTask> runningTasks = new SparseArray(1);
    private final Context context;
    /**
     * Processed in list order; the first element alone decides the operation type and which access
     * branch handleAccessFlow takes.
     */
    private    final List<FileOperation<? extends PathSource>> operations;
    private Cancelable cancellable;
    /**
     * The scope, media and document latches are created on first use with a count of 1; once
     * released they stay at 0, so later requests on this task neither prompt nor wait again.
     */
    private CountDownLatch scopeLatch;
    private CountDownLatch mediaLatch;
    private CountDownLatch documentLatch;
    private SaveCallback fileListener;
    /**
     * Holds a count of 1 while SD-card access may still be requested; once released, execute
     * receives canRequestUri false and requestGeneralAccess no longer prompts.
     */
    private   final CountDownLatch accessLatch = new CountDownLatch(1);
    private    DialogLauncher progressCallback;
    /**
     * True until run starts, so a task that has not run yet also reports finished.
     */
    private boolean finished = true;
    private OperationParam operationParam;
    private final Handler handler;
    private boolean canRequestAccess = true;
    private ResultCallback unreadableHandler;
    /**
     * When true and the first item is not a DocumentFileOperation, all-files scope is requested
     * before any item runs.
     */
    private boolean requestScopeFirst;
    /**
     * The grant callbacks set these together with a latch release; the worker reads them after
     * await returns, and the latch orders that read after the write.
     */
    private boolean hasPendingMedia;
    private boolean hasPendingDocument;
    private final int taskId;
    private final CancelState stopSignal;
    private final AtomicBoolean paused;
    private OperationListener progressListener;
    /**
     * Parks the worker while the task is paused; it is replaced by a fresh latch once used.
     */
    private volatile CountDownLatch pauseLatch;

    /**
     * Returns null when no task with this id is inside run.
     */
    public static FileOperationTask findTask(int taskId) {
        FileOperationTask findTask;
        synchronized (FileOperationTask.class) {
            findTask = runningTasks.get(taskId);
        }
        return findTask;
    }

    public FileOperationTask(Context context, List<FileOperation<? extends PathSource>> operations) {
        this.context = context;
        this.operations = operations;
        this.progressCallback = new DefaultDialogLauncher();
        // Bound to the main looper, so every posted callback runs on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
        // Milliseconds since boot cast to int. Past about 24.8 days of uptime the value wraps and
        // may be negative. Two tasks built in the same millisecond share an id, and the later one
        // replaces the earlier in runningTasks.
        this.taskId = (int) SystemClock.elapsedRealtime();
        this.stopSignal = new CancelState();
        this.paused = new AtomicBoolean(false);
        this.pauseLatch = new CountDownLatch(1);
    }

    public FileOperationTask setUnreadableHandler(ResultCallback callback) {
        this.unreadableHandler = callback;
        return this;
    }

    public void setOperationFlag(boolean enabled) {
        // Both setters share one lazily created OperationParam. A type set here other than -1 is
        // kept, because resolveOperationType fills the type only when it is -1 or absent.
        if (this.operationParam == null) {
            this.operationParam = new OperationParam();
        }
        this.operationParam.setEnabled(enabled);
    }

    public FileOperationTask setRequestScopeFirst(boolean requestScopeFirst) {
        this.requestScopeFirst = requestScopeFirst;
        return this;
    }

    public FileOperationTask setProgressListener(OperationListener listener) {
        this.progressListener = listener;
        return this;
    }

    public void setOperationType(int type) {
        if (this.operationParam == null) {
            this.operationParam = new OperationParam();
        }
        this.operationParam.setIndex(type);
    }

    public void onScopeGranted() {
        // Releases only a latch that requestScopeAccess has already created; if called earlier it
        // does nothing, and the later request still waits.
        if (this.scopeLatch != null) {
            this.scopeLatch.countDown();
        }
    }

    public void releaseAccessLatch() {
        if (this.accessLatch != null) {
            this.accessLatch.countDown();
        }
    }

    public void setHasPendingMedia(boolean hasPendingMedia) {
        // The flag is written before countDown, so the worker waiting in requestMediaAccess sees
        // the user's answer.
        this.hasPendingMedia = hasPendingMedia;
        if (this.mediaLatch != null) {
            this.mediaLatch.countDown();
        }
    }

    public void setHasPendingDocument(boolean hasPendingDocument) {
        this.hasPendingDocument = hasPendingDocument;
        if (this.documentLatch != null) {
            this.documentLatch.countDown();
        }
    }

    public void stop() {
        // Clears paused before releasing the latch, so a parked worker wakes, skips any further
        // pause wait and sees the stop at its next check.
        this.paused.set(false);
        this.stopSignal.signal();
        releasePauseLatch();
    }

    private void releasePauseLatch() {
        if (this.pauseLatch != null) {
            this.pauseLatch.countDown();
        }
    }

    public void waitIfPaused() {
        if (this.paused.get()) {
            waitWhilePaused();
        }
    }

    public boolean isStopRequested() {
        return this.stopSignal != null && this.stopSignal.isSignaled();
    }

    public static boolean shouldStop(FileOperationTask op) {
        // Operations call this between steps. A null task never stops, and a paused task blocks
        // here until resumed or stopped before the stop flag is read.
        if (op == null) {
            return false;
        }
        op.waitIfPaused();
        return op.isStopRequested();
    }

    public boolean isFinished() {
        return this.finished;
    }

    public boolean isPaused() {
        return this.paused.get();
    }

    @Override
    public void run() {
        // The task is marked unfinished and registered before any work, so findTask can locate it
        // while it waits for user grants.
        this.finished = false;
        synchronized (FileOperationTask.class) {
            runningTasks.put(this.taskId, this);
        }
        List<FileOperation<? extends PathSource>> items = new ArrayList<>();
        int total = this.operations.size();
        // An empty list posts onFinished with no items and shows no progress.
        if (total == 0) {
            notifyFinished(items);
            synchronized (FileOperationTask.class) {
                runningTasks.remove(this.taskId);
            }
            this.finished = true;
            return;
        }
        resolveOperationType();
        // A true result means the access flow already posted the finish callbacks, so only cleanup
        // remains.
        if (handleAccessFlow(items)) {
            synchronized (FileOperationTask.class) {
                runningTasks.remove(this.taskId);
            }
            this.finished = true;
            return;
        }
        notifyProgress(0, total);
        for (int index = 0; index < total; index++) {
            FileOperation operation = this.operations.get(index);
            // Stop is checked before each item; items already done stay in the result, and the
            // finish callbacks still run after the loop.
            if (this.stopSignal.isSignaled()) {
                break;
            }
            waitIfPaused();
            if (this.fileListener != null) {
                this.fileListener.onPrepare(this.context, operation);
            }
            boolean ok = true;
            // canRequestUri is true only while accessLatch is unreleased, so an operation may ask
            // for SD-card access until the user has answered once.
            int status = operation.execute(this.context, this.accessLatch.getCount() > 0, this);
            notifyProgress(index, total);
            waitIfPaused();
            // Below API 30, status 2 with a granted request reruns the item once with
            // canRequestUri false, so the retry cannot ask again; e.g. 2, then a grant, then 0
            // adds the item.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && 2 == status && requestGeneralAccess()) {
                waitIfPaused();
                notifyProgress(index, total);
                if (operation.execute(this.context, false, this) != 0) {
                    ok = false;
                }
                if (ok) {
                    items.add(operation);
                }
            } else {
                // Any other non-zero status fails the item, including 2 on API 30 and up and 2
                // after access was already asked for.
                if (status != 0) {
                    ok = false;
                }
                if (ok) {
                    items.add(operation);
                }
            }
            // Posted for every item, whether or not it succeeded.
            notifyItemProcessed(operation, index, total);
            if (this.fileListener != null) {
                this.fileListener.onComplete(this.context, operation, ok);
            }
        }
        // Reached after the last item or after a stop; the finish callback receives only the
        // successful items.
        notifyProgress(total, total);
        notifyFinished(items);
        synchronized (FileOperationTask.class) {
            runningTasks.remove(this.taskId);
        }
        this.finished = true;
    }

    private void notifyOperationsFailed() {
        // Reports every operation as failed on the calling thread, with all onPrepare calls first
        // and then all onComplete calls.
        if (this.fileListener != null) {
            for (FileOperation operation : this.operations) {
                this.fileListener.onPrepare(this.context, operation);
            }
            for (FileOperation operation : this.operations) {
                this.fileListener.onComplete(this.context, operation, false);
            }
        }
    }

    private void notifyFinished(List<FileOperation<? extends PathSource>> items) {
        // The total passed to onFinished is the number of successful items, not the size of the
        // operation list.
        this.handler.post(() -> {
            if (FileOperationTask.this.progressListener != null) {
                FileOperationTask.this.progressListener.onFinished(items, items.size());
            }
        });
    }

    private void requestScopeAccess() {
        // Blocks the worker until onScopeGranted. An interrupt is only printed, so the caller
        // rechecks the permission itself afterwards.
        try {
            if (this.scopeLatch == null) {
                this.scopeLatch = new CountDownLatch(1);
            }
            if (this.scopeLatch.getCount() > 0) {
                ActivityScopeAccredit.startScopeAccess(this.context, this.taskId, this.operationParam);
                this.scopeLatch.await();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean requestGeneralAccess() {
        // Returns true only after prompting and waiting for releaseAccessLatch. If access was
        // already answered or no progressCallback is set, it returns false and the item is not
        // retried.
        try {
            if (this.accessLatch.getCount() > 0 && this.progressCallback != null) {
                notifyAccessRequest();
                this.accessLatch.await();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void requestMediaAccess(List<Uri> uris) {
        try {
            // A null or empty list skips the prompt and leaves hasPendingMedia as it was.
            if (uris != null && !uris.isEmpty()) {
                if (this.mediaLatch == null) {
                    this.mediaLatch = new CountDownLatch(1);
                }
                if (this.mediaLatch.getCount() > 0) {
                    ActivityScopeAccredit.startMediaAccess(this.context, this.taskId, uris, this.operationParam);
                    this.mediaLatch.await();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestDocumentAccess(List<Uri> uris) {
        try {
            // Unlike requestMediaAccess, this prompts even for an empty list; its only caller
            // passes a non-empty one.
            if (this.documentLatch == null) {
                this.documentLatch = new CountDownLatch(1);
            }
            if (this.documentLatch.getCount() > 0) {
                ActivityScopeAccredit.startDocumentAccess(this.context, this.taskId, uris, this.operationParam);
                this.documentLatch.await();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyProgress(int current, int total) {
        // current and total are captured when posted; paused is read when the main thread runs the
        // callback.
        this.handler.post(() -> {
            // Progress is not shown while the task is paused.
            if (FileOperationTask.this.progressCallback != null && !FileOperationTask.this.paused.get()) {
                FileOperationTask.this.progressCallback.openProgress(FileOperationTask.this.context, FileOperationTask.this.taskId, current, total, FileOperationTask.this.operationParam);
            }
        });
    }

    private void notifyAccessRequest() {
        this.handler.post(() -> {
            if (FileOperationTask.this.progressCallback != null) {
                FileOperationTask.this.progressCallback.openAccredit(FileOperationTask.this.context, FileOperationTask.this.taskId, FileOperationTask.this.operationParam);
            }
        });
    }

    private void notifyItemProcessed(FileOperation<? extends PathSource> operation, int index, int total) {
        this.handler.post(() -> {
            if (FileOperationTask.this.progressListener != null) {
                FileOperationTask.this.progressListener.onItemProcessed(operation, index, total);
            }
        });
    }

    public void pause() {
        // Only sets the flag; the worker parks at its next waitIfPaused call, not in the middle of
        // an operation step.
        this.paused.set(true);
    }

    public void resume() {
        this.paused.set(false);
        releasePauseLatch();
    }

    private void waitWhilePaused() {
        try {
            // A released latch is never reused. After pause, resume and pause again, the worker
            // finds a count of 0, creates a new latch and waits on it if still paused; the next
            // resume or stop releases that one.
            if (this.pauseLatch.getCount() > 0) {
                this.pauseLatch.await();
            } else {
                this.pauseLatch = new CountDownLatch(1);
                if (this.paused.get()) {
                    this.pauseLatch.await();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FileOperationTask setCancellable(Cancelable cancellable) {
        this.cancellable = cancellable;
        return this;
    }

    public FileOperationTask setFileListener(SaveCallback fileListener) {
        this.fileListener = fileListener;
        return this;
    }

    public FileOperationTask setProgressCallback(DialogLauncher progressCallback) {
        this.progressCallback = progressCallback;
        return this;
    }

    private void resolveOperationType() {
        // Infers a type from the first operation only when none was set; e.g. a MediaMoveOperation
        // first gives TYPE_MEDIA_MOVE, and an unmatched class leaves the parameter as it was.
        if ((this.operationParam == null || this.operationParam.getIndex() == -1) && this.operations != null && !this.operations.isEmpty()) {
            int type = -1;
            FileOperation first = this.operations.get(0);
            if (first instanceof DocumentFileOperation) {
                type = OperationParam.TYPE_DOCUMENT;
            } else if (first instanceof PathFileOperation) {
                type = OperationParam.TYPE_PATH;
            } else if (first instanceof MediaMoveOperation) {
                type = OperationParam.TYPE_MEDIA_MOVE;
            } else if (first instanceof MediaRenameOperation) {
                type = OperationParam.TYPE_MEDIA_RENAME;
            } else if (first instanceof FrameEditTool) {
                type = OperationParam.TYPE_FRAME_EDIT;
            }
            if (type != -1) {
                if (this.operationParam == null) {
                    this.operationParam = new OperationParam();
                }
                this.operationParam.setIndex(type);
            }
        }
    }

    // 返回 true 表示任务已在授权流程中结束
    private boolean handleAccessFlow(List<FileOperation<? extends PathSource>> items) {
        // All access handling applies only on API 30 and up without full storage access; otherwise
        // this returns false and the normal loop runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !StoragePermission.hasFullAccess()) {
            // Scope is requested first for non-document items when requestScopeFirst is set, or
            // for document items when general access may not be requested.
            if ((this.requestScopeFirst && !(this.operations.get(0) instanceof DocumentFileOperation)) || (!this.canRequestAccess && (this.operations.get(0) instanceof DocumentFileOperation))) {
                requestScopeAccess();
                // Without all-files access after the wait, the cancellable is cancelled, every
                // item is reported failed and the task finishes with an empty list.
                if (!Environment.isExternalStorageManager()) {
                    if (this.cancellable != null) {
                        this.cancellable.cancel();
                    }
                    notifyOperationsFailed();
                    notifyFinished(new ArrayList());
                    return true;
                }
            } else if (this.canRequestAccess) {
                // Document items are handled entirely here, never by the loop. Each gets a media
                // URI from slot 1 or from MediaStore, and items with neither are deleted directly.
                if (this.operations.get(0) instanceof DocumentFileOperation) {
                    List<FileOperation<? extends PathSource>> unreadable = new ArrayList<>();
                    this.hasPendingMedia = false;
                    List<Uri> mediaUris = new ArrayList<>();
                    for (FileOperation operation : this.operations) {
                        Uri uri = operation.getData().getUri(1);
                        if (uri == null) {
                            uri = MediaStoreUtils.getFileUri(AppContext.getInstance().getContext(), operation.getPath());
                            if (uri == null) {
                                String filePath = operation.getPath();
                                // A failed direct deletion adds the item to unreadable only when
                                // the file cannot be read; a readable file that fails is dropped
                                // from both lists.
                                if (!StorageRenameHelper.deleteFile(filePath, this)) {
                                    File file = new File(filePath);
                                    if (!file.canRead()) {
                                        unreadable.add(operation);
                                    }
                                } else {
                                    // A direct deletion counts as success and sets the flag even
                                    // before the media prompt.
                                    this.hasPendingMedia = true;
                                    items.add(operation);
                                }
                                continue;
                            }
                        }
                        mediaUris.add(uri);
                        items.add(operation);
                    }
                    if (this.fileListener != null) {
                        for (FileOperation operation : this.operations) {
                            this.fileListener.onPrepare(this.context, operation);
                        }
                    }
                    // The user's answer, set through setHasPendingMedia, overwrites the flag. For
                    // example, one direct deletion sets it true, but a refused prompt then sets it
                    // false, and every item, that one included, is reported failed.
                    requestMediaAccess(mediaUris);
                    if (this.fileListener != null) {
                        for (FileOperation operation : items) {
                            this.fileListener.onComplete(this.context, operation, this.hasPendingMedia);
                        }
                    }
                    if (this.unreadableHandler != null) {
                        for (FileOperation operation : unreadable) {
                            this.unreadableHandler.onResult(operation);
                        }
                    }
                    // A false flag reports no successful items.
                    if (!this.hasPendingMedia) {
                        items = new ArrayList();
                    }
                    notifyFinished(items);
                    return true;
                } else if (this.operations.get(0) instanceof MediaMoveOperation) {
                    List<Uri> mediaUris = new ArrayList<>();
                    for (FileOperation operation : this.operations) {
                        Uri uri = operation.getData().getUri(3);
                        if (uri == null) {
                            uri = MediaStoreUtils.getFileUri(AppContext.getInstance().getContext(), operation.getPath());
                        }
                        if (uri != null) {
                            mediaUris.add(uri);
                        }
                    }
                    if (!mediaUris.isEmpty()) {
                        this.hasPendingDocument = false;
                        requestDocumentAccess(mediaUris);
                        if (!this.hasPendingDocument) {
                            notifyOperationsFailed();
                            notifyFinished(new ArrayList());
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Both callbacks default to doing nothing and are invoked on the main thread.
     */
    public static abstract class OperationListener {
        public void onItemProcessed(FileOperation<? extends PathSource> operation, int index, int total) {
        }

        public void onFinished(List<FileOperation<? extends PathSource>> items, int total) {
        }
    }
}
