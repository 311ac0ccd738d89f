/*
 * Shared routing for a file operation on one path, where execute returns 0 for success, 1 for
 * failure and 2 when the caller should obtain storage access and retry. Subclasses supply the
 * direct and SD-card routes and may override the MediaStore route. They may also widen
 * matchesPath, which decides when the SD-card route applies.
 */
package app.file.operation;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.filedialog.PathSource;
import app.storage.StoragePermission;
import app.storage.StoragePrefs;
import app.storage.StorageUtil;

import java.util.List;

public abstract class BaseFileOperation<T extends PathSource> implements FileOperation<T> {
    protected T data;

    public BaseFileOperation(T param) {
        this.data = param;
    }

    // 返回 0 表示成功，1 表示失败，2 表示需要授权后重试
    @Override
    public int execute(Context context, boolean canRequestUri, FileOperationTask op) {
        // An empty path fails with 1 before any route is tried.
        if (!TextUtils.isEmpty(getPath())) {
            // On API 30 and up without full storage access, only the MediaStore route is tried;
            // the base version returns false, so a subclass that does not override it always gets
            // 1 here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !StoragePermission.hasFullAccess()) {
                return !executeViaMediaStore(context, op) ? 1 : 0;
            }
            if (executeDirect(context, op)) {
                return 0;
            }
            List<String> storagePaths = StorageUtil.getStoragePaths(context);
            // With fewer than two storage paths there is no second volume to try, so a failed
            // direct attempt ends with 1.
            if (storagePaths.isEmpty() || storagePaths.size() < 2) {
                return 1;
            }
            if (!matchesPath(StorageUtil.getSdCardPath(context))) {
                return 1;
            }
            // With no saved tree URI yet, 2 asks the caller to obtain one, even when canRequestUri
            // is false.
            if (TextUtils.isEmpty(StoragePrefs.getInstance().getTreeUri())) {
                return 2;
            }
            boolean result = executeOnSdCard(context, op);
            // A failed SD attempt returns 2 only if the caller may still ask for access; with
            // canRequestUri false the same failure gives 1.
            if (!result && canRequestUri) {
                return 2;
            }
            return !result ? 1 : 0;
        }
        return 1;
    }

    @Override
    public String getPath() {
        return this.data.getPath();
    }

    protected abstract boolean executeOnSdCard(Context context, FileOperationTask op);

    protected abstract boolean executeDirect(Context context, FileOperationTask op);

    protected boolean matchesPath(String sdCardPath) {
        return getPath().startsWith(sdCardPath);
    }

    @Override
    public T getData() {
        return this.data;
    }

    protected boolean executeViaMediaStore(Context context, FileOperationTask op) {
        return false;
    }
}
