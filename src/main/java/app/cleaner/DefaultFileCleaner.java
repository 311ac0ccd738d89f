/*
 * Cleans checked entries by wrapping each in a FileItem, building a FileCleanDialog over them, and
 * registering it with the shared CleanTaskQueue. Paths are recorded as the user checks items. When
 * the dialog's callback fires, the first cleanCount items become the result passed to onResult. A
 * toast and a CodeHolder event follow in every case. cancelClean stops the dialog while it is
 * still pending.
 */
package app.cleaner;

import android.content.Context;
import android.util.Log;

import app.clean.event.AppGroup;
import app.clean.event.CodeHolder;
import app.filedialog.DefaultDialogLauncher;
import app.filedialog.PathSource;

import com.prisario.deepcleanmodel.model.entity.AppInfo;

import java.util.ArrayList;
import java.util.List;

import app.selmevio.AppInfoFactory;

import util.AppContext;
import util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import cleanup.CleanTaskQueue;
import cleanup.PathRecorder;

import app.resources.StringRes;

import dialog.FileCleanDialog;
import dialog.FileItem;
import dialog.SelectItem;

import listener.SelectListener;

public class DefaultFileCleaner extends BaseScanner {

    /**
     * Holds only the latest dialog, so each onCleanItems call replaces it and cancelClean reaches
     * just that one.
     */
    private FileCleanDialog cleanTask;

    public DefaultFileCleaner(int deleteType) {
        super(deleteType);
    }

    @Override
    public void onCleanItems(List<AppInfo> cleanItems) {
        Context context = AppContext.getInstance().getContext();
        List<SelectItem<? extends PathSource>> selectItems = new ArrayList<>();
        cleanTask = new FileCleanDialog(context, selectItems).setLauncher(new DefaultDialogLauncher());
        for (AppInfo appInfo : cleanItems) {
            selectItems.add(new FileItem(appInfo));
        }
        cleanTask.setListener(new SelectListener() {
            @Override
            public void onChanged(Context context, SelectItem<? extends PathSource> item, boolean checked) {
                // Only checking records a path; unchecking removes nothing from PathRecorder.
                if (checked) {
                    AppInfo appInfo = (AppInfo) item.getData();
                    PathRecorder.getInstance().record(appInfo.getPath());
                }
            }

            @Override
            public void onClicked(Context context, SelectItem<? extends PathSource> item) {

            }
        });
        cleanTask.setCallback(new FileCleanDialog.Callback() {
            @Override
            public void onFinished(List<SelectItem<? extends PathSource>> allData, int cleanCount) {
                // Treats the first cleanCount items as the cleaned ones: with 5 items and
                // cleanCount 3, items 0 to 2 are reported. A cleanCount above the list size
                // reports nothing. A cleanCount of 0 yields an empty list, which reportResult
                // drops without calling onResult.
                if (cleanCount <= allData.size()) {
                    List<SelectItem<? extends PathSource>> selectedItems = new ArrayList<>();
                    if (cleanCount != 0) {
                        selectedItems = allData.subList(0, cleanCount);
                    }
                    reportResult(selectedItems);
                }
                // This toast does not depend on setNotify, unlike the one in onResult.
                if (cleanCount > 0) {
                    ToastUtils.show(context, StringRes.cleanSuccess);
                } else {
                    ToastUtils.show(context, StringRes.cleanFailure);
                }
                // Posted after the toast whatever the outcome, including when no result was
                // reported.
                EventBus.getDefault().post(CodeHolder.of(4));
            }
        });
        CleanTaskQueue.getDefault().register(cleanTask);
    }

    /**
     * Returns before building an AppGroup when nothing was cleaned, so onResult and its event are
     * skipped for an empty selection.
     */
    private void reportResult(List<SelectItem<? extends PathSource>> selectedItems) {
        if (selectedItems == null || selectedItems.size() <= 0) {
            return;
        }
        List<AppInfo> results = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            results.add((AppInfo) selectedItems.get(i).getData());
        }
        AppGroup appGroup = new AppGroup(getType());
        appGroup.addApps(results);
        appGroup.setTotalSize(AppInfoFactory.createGroup(appGroup.getApps(), true));
        onResult(appGroup);
    }

    public void cancelClean() {
        // Acts only on a dialog that exists and is neither finished nor already canceled;
        // BaseScanner.cancel does not touch the dialog.
        if (cleanTask != null && !cleanTask.isFinished() && !cleanTask.isCanceled()) {
            Log.d("DefaultFileCleaner", "取消文件清理任务");
            cleanTask.cancel();
        }
    }
}
